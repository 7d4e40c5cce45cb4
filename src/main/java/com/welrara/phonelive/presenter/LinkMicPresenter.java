/*
 * Tracks the users in a link-mic session, showing one inflated LinkMicView per user in a host
 * ViewGroup, and builds the stream-mixing request from the same list. insertItem, insertList and
 * onUserJoin add entries: each appends to mList and then adds a view. removeItem, clear and
 * release stop those views or take them down. mixStream sends the anchor's stream plus each
 * entry's play stream, and list order decides each picture's layer and position. Set the view
 * group, anchor flag, callback and mix stream id before inserting entries or mixing, because those
 * paths read them at that moment.
 */
package com.welrara.phonelive.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrara.phonelive.AppConfig;
import com.welrara.phonelive.R;
import com.welrara.phonelive.bean.LinkMicBean;
import com.welrara.phonelive.custom.LinkMicView;
import com.welrara.phonelive.http.HttpCallback;
import com.welrara.phonelive.http.HttpUtil;
import com.welrara.phonelive.socket.SocketUtil;
import com.welrara.phonelive.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  主播连麦相关
 */

public class LinkMicPresenter {

    private static final String LINK_MIC_INTERFACE_NAME = "Mix_StreamV2";
    private static final String LINK_MIC_INTERFACE = "mix_streamv2.start_mix_stream_advanced";
    private static final int LINK_MIC_APPID = 0;

    private List<LinkMicBean> mList;//连麦列表
    private LayoutInflater mInflater;
    private ViewGroup mViewGroup;
    /**
     * Fractions of the mixed output frame: mBottom is left free at the bottom, and each linked
     * picture is image_width by image_height at horizontal offset location_x, so 0.75 plus 0.25
     * puts the pictures against the right edge.
     */
    private double mBottom;//预留的底部高度 可以显示弹幕等
    private double image_width;
    private double image_height;
    private double location_x;
    /**
     * Parsed from the anchor's push URL and reused as the mix session, output and first input id;
     * it stays null until setMixStreamId gets a URL containing "/live/".
     */
    private String mMainStreamId;
    /**
     * Read when a view is added, so it must be set before entries are inserted for the close
     * button to appear.
     */
    private boolean mIsAnchor;
    private LinkMicView.LinkMicCallback mLinkMicCallback;

    public LinkMicPresenter(Context context) {
        mInflater = LayoutInflater.from(context);
        mBottom = 0.10;
        image_width = 0.25;
        image_height = 0.25;
        location_x = 0.75;
        mList = new ArrayList<>();
    }

    public void setLinkMicViewGroup(ViewGroup viewGroup) {
        mViewGroup = viewGroup;
    }

    public void setLinkMicCallback(LinkMicView.LinkMicCallback linkMicCallback) {
        mLinkMicCallback = linkMicCallback;
    }

    public void setAnchor(boolean anchor) {
        mIsAnchor = anchor;
    }

    public List<LinkMicBean> getList() {
        return mList;
    }

    public void setMixStreamId(String pushUrl) {
        mMainStreamId = getStreamIDByStreamUrl(pushUrl);
    }


    /**
     * Each entry's userid, playurl and pushurl become one object, in list order; a JSONException
     * stops the loop and returns the objects built so far.
     */
    public JSONArray getLinkMicArray() {
        JSONArray linkMicArr = new JSONArray();
        try {
            for (LinkMicBean linkMicBean : mList) {
                JSONObject linkMicObj = new JSONObject();
                linkMicObj.put("userid", linkMicBean.getUserid());
                linkMicObj.put("playurl", linkMicBean.getPlayurl());
                linkMicObj.put("pushurl", linkMicBean.getPushurl());
                linkMicArr.put(linkMicObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return linkMicArr;
    }

    /**
     * 计算连麦画面的位置
     */
    private JSONObject calculateLayoutParams(int index) {
        // 混流默认图层为1，连麦画面依次增加Z轴坐标
        int image_layer = index + 2;
        // A layer of index + 2 keeps every picture above the anchor's layer 1, and y stacks upward
        // from the bottom margin: index 0 gives 1 - 0.10 - 0.25 = 0.65, and index 1 gives 0.40.
        double location_y = 1 - this.mBottom - this.image_height * ((index + 1));
        JSONObject layoutParams = new JSONObject();
        try {
            layoutParams.put("image_layer", image_layer);
            layoutParams.put("image_width", image_width);
            layoutParams.put("image_height", image_height);
            layoutParams.put("location_x", location_x);
            layoutParams.put("location_y", location_y);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return layoutParams;
    }

    /**
     * 获取直播流名称
     */
    private String getStreamIDByStreamUrl(String strStreamUrl) {
        String strResult = null;
        String strLiveCode;
        // Null or empty input returns null at once.
        if (strStreamUrl == null || strStreamUrl.length() == 0) {
            return null;
        }
        // Because of the lowercasing, the returned id is lowercase even when the URL is not.
        strStreamUrl = strStreamUrl.toLowerCase();
        String strFlagLive = "/live/";
        int nPosBegin = strStreamUrl.indexOf(strFlagLive);
        if (-1 != nPosBegin) {
            // The text after "/live/" is cut at the first '?' or '.', so a path ending in
            // /live/Room1.flv?k=v yields "room1"; a URL without "/live/" leaves the result null.
            String strCode = strStreamUrl.substring(nPosBegin + strFlagLive.length());
            String strSubFlag = "[?.]";
            String[] strTempArr = strCode.split(strSubFlag);
            if (strTempArr.length > 0) {
                strLiveCode = strTempArr[0];
                strResult = strLiveCode;
            }
        }
        return strResult;
    }

    /**
     * 拼接腾讯连麦参数
     */
    private String createMixParams() {
        JSONObject mixParams = new JSONObject();
        try {
            // Seconds since the epoch are used as both timestamp and eventId, so two requests in
            // the same second carry the same eventId.
            long time=System.currentTimeMillis()/1000;
            mixParams.put("timestamp",time);
            mixParams.put("eventId", time);
            JSONObject interfaceObj = new JSONObject();
            interfaceObj.put("interfaceName", LINK_MIC_INTERFACE_NAME);
            JSONObject paraObj = new JSONObject();
            paraObj.put("app_id", LINK_MIC_APPID);
            paraObj.put("interface", LINK_MIC_INTERFACE);
            paraObj.put("mix_stream_session_id", mMainStreamId);
            paraObj.put("output_stream_id", mMainStreamId);
            JSONArray stream_list = new JSONArray();
            //拼接直播间主播主流
            JSONObject main = new JSONObject();
            // The anchor's own stream is always the first input, on layer 1, with no position
            // given.
            main.put("input_stream_id", mMainStreamId);
            JSONObject mainLayout=new JSONObject();
            mainLayout.put("image_layer",1);
            main.put("layout_params",mainLayout);
            stream_list.put(main);
            //拼接连麦主播画面
            for (int i = 0; i < mList.size(); i++) {
                JSONObject object = new JSONObject();
                // Each linked user's input id comes from the play URL, not the push URL, so a play
                // URL without "/live/" yields a null id.
                object.put("input_stream_id", getStreamIDByStreamUrl(mList.get(i).getPlayurl()));
                object.put("layout_params", calculateLayoutParams(mList.size() - 1 - i));
                stream_list.put(object);
            }
            paraObj.put("input_stream_list", stream_list);
            interfaceObj.put("para", paraObj);
            mixParams.put("interface", interfaceObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mixParams.toString();
    }

    /**
     * 请求混流
     */
    public void mixStream() {
        // The request is built from mList at call time; joins or leaves that happen later are not
        // sent until mixStream runs again.
        String mixParams = createMixParams();
        L.e("混流参数------->" + mixParams);
        HttpUtil.mergeVideoStream(mixParams, mCallback);
    }

    //混流请求回调
    private HttpCallback mCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {

        }
    };

    /**
     * 用户下麦时 清除画面
     */
    public boolean removeItem(String uid) {
        // Only the first entry with a matching user id is removed: it leaves the list, its player
        // is released and its view is detached from mViewGroup, and the result tells whether a
        // match was found.
        boolean has = false;
        for (int i = 0; i < mList.size(); i++) {
            LinkMicBean linkMicBean = mList.get(i);
            if (linkMicBean.getUserid().equals(uid)) {
                has = true;
                mList.remove(i);
                linkMicBean.getLinkMicView().release();
                mViewGroup.removeView(linkMicBean.getView());
                break;
            }
        }
        return has;
    }

    /**
     * 插入list中
     */
    public void insertList(List<LinkMicBean> list) {
        // The whole batch joins mList before any view is created; views are then added in the same
        // order as the list.
        mList.addAll(list);
        for (final LinkMicBean bean : list) {
            addLinkMicView(bean);
        }
    }

    /**
     * 添加连麦画面到屏幕中
     */
    private void addLinkMicView(final LinkMicBean bean) {
        // The view is inflated without being attached, its params are replaced with WRAP_CONTENT,
        // and it is appended last in mViewGroup.
        View view = mInflater.inflate(R.layout.item_list_link_mic, mViewGroup, false);
        LinkMicView linkMicView = view.findViewById(R.id.linkView);
        View closeBtn = view.findViewById(R.id.btn_close);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        mViewGroup.addView(view);
        // The bean keeps both the root view and the LinkMicView, so removeItem, release and clear
        // can stop and detach them later.
        bean.setView(view);
        bean.setLinkMicView(linkMicView);
        if (mIsAnchor) {//主播可以踢人下麦
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click only sends a kick for this user through the socket; the view is not
                    // removed here.
                    SocketUtil.getInstance().kickLinkMic(bean.getUserid(), bean.getUname());
                }
            });
        }
        // The current user's own entry pushes to its push URL, and every other entry plays its
        // play URL.
        if (bean.getUserid().equals(AppConfig.getInstance().getUid())) {//这个画面是自己
            linkMicView.startPusher(bean.getPushurl());
        } else {
            linkMicView.startPlay(bean.getPlayurl());
        }
        // The callback is set after streaming starts, using whatever mLinkMicCallback held when
        // this bean was added.
        linkMicView.setLinkMicCallback(mLinkMicCallback);
    }

    public void insertItem(LinkMicBean linkMicBean) {
        mList.add(linkMicBean);
        addLinkMicView(linkMicBean);
    }

    //用户上麦 添加连麦画面
    public void onUserJoin(String uid, String uname, String playUrl) {
        // The literal "0" goes in as the third constructor argument, and the new bean then follows
        // the same insertItem path as the others.
        LinkMicBean linkMicBean = new LinkMicBean(uid, playUrl, "0");
        linkMicBean.setUname(uname);
        insertItem(linkMicBean);
    }

    /**
     * 释放连麦画面资源
     */
    public void release() {
        // Stops each picture but keeps the entries and their views in place, whereas clear also
        // detaches the views and empties the list.
        for (LinkMicBean linkMicBean : mList) {
            linkMicBean.getLinkMicView().release();
        }
    }

    /**
     * 关闭连麦 清空连麦列表数据
     */
    public void clear() {
        // Each view is released before it is detached, and the list is emptied only after the
        // loop, so the iteration never sees the list change.
        for (LinkMicBean linkMicBean : mList) {
            linkMicBean.getLinkMicView().release();
            mViewGroup.removeView(linkMicBean.getView());
        }
        mList.clear();
    }
}
