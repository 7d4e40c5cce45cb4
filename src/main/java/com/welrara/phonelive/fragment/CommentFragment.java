/*
 * Bottom dialog that lists a video's comments and sends new ones. onCreateView reads the VideoBean
 * argument, wires the send button to CommentInputDialog.send and loads the comments. A successful
 * send reloads the whole list. loadComments fetches through HttpUtil, turns each info JSON string
 * into "nickname: content" and puts the count in the title. onSoftInputShow and onSoftInputHide
 * move the dialog by changing its window's y offset.
 */
package com.welrara.phonelive.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welrara.phonelive.R;
import com.welrara.phonelive.bean.VideoBean;
import com.welrara.phonelive.http.HttpCallback;
import com.welrara.phonelive.http.HttpUtil;
import com.welrara.phonelive.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 参数 "bean" 的视频的评论列表, 底部可发评论; 软键盘弹出时整个窗口移到键盘上方
 */
public class CommentFragment extends DialogFragment {

    private VideoBean mVideoBean;
    private TextView mTitle;
    private ListView mListView;
    private EditText mInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_comment, container, false);
        // mVideoBean must be set here, before loadComments reads its id at the end of this method
        // and before any send.
        mVideoBean = getArguments().getParcelable("bean");
        mTitle = (TextView) view.findViewById(R.id.title);
        mListView = (ListView) view.findViewById(R.id.list);
        mInput = (EditText) view.findViewById(R.id.input);
        view.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success send clears mInput and updates the activity's count; this Runnable
                // then refetches the list so the new comment appears.
                CommentInputDialog.send(getActivity(), mVideoBean, mInput, new Runnable() {
                    @Override
                    public void run() {
                        loadComments();
                    }
                });
            }
        });
        loadComments();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog window exists by then; it pins the dialog to the
        // bottom edge at full screen width.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void loadComments() {
        HttpUtil.getVideoComments(mVideoBean.getId(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code != 0) {
                    ToastUtil.show(msg);
                    return;
                }
                List<String> list = new ArrayList<>();
                // info is never null here because HttpCallback.onResult swaps in an empty array,
                // so a video with no comments gives an empty list and a count of 0.
                for (String s : info) {
                    JSONObject obj = JSON.parseObject(s);
                    list.add(obj.getString("user_nicename") + ": " + obj.getString("content"));
                }
                // The count is info.length, so three entries put "3" into the comment_count text.
                mTitle.setText(mTitle.getContext().getString(R.string.comment_count, String.valueOf(info.length)));
                // A new adapter replaces the old rows on every load instead of appending to them.
                mListView.setAdapter(new ArrayAdapter<>(mListView.getContext(), android.R.layout.simple_list_item_1, list));
            }
        });
    }

    /**
     * 键盘弹出, visibleHeight 是键盘上方可见区域的高度
     */
    public void onSoftInputShow(int visibleHeight) {
        // The offset is screen height minus the visible height: a 1920-pixel screen with 1200
        // visible gives y = 720, raising the bottom-anchored window by that much.
        moveUp(getResources().getDisplayMetrics().heightPixels - visibleHeight);
    }

    public void onSoftInputHide() {
        moveUp(0);
    }

    private void moveUp(int y) {
        // Does nothing once the dialog is gone, and skips setAttributes when y already has the
        // wanted value.
        if (getDialog() != null && getDialog().getWindow().getAttributes().y != y) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.y = y;
            getDialog().getWindow().setAttributes(params);
        }
    }
}
