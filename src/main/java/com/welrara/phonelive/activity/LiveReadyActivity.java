/*
 * Lets the anchor pick a live category and then open a room. The category comes back from
 * LiveKindsChooseActivity as res_name and res_id. startLive sends that id to createRoom, reads
 * push and stream from the first element of the reply, and starts LiveAnchorActivity with them
 * before closing itself.
 */
package com.welrara.phonelive.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welrara.phonelive.R;
import com.welrara.phonelive.http.HttpCallback;
import com.welrara.phonelive.http.HttpUtil;
import com.welrara.phonelive.utils.ToastUtil;

/**
 * 开播前的准备界面: 选择直播分类, 开播
 */
public class LiveReadyActivity extends AbsActivity {

    private TextView mLiveKind;
    private String mLiveKindId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_ready;
    }

    @Override
    protected void main() {
        mLiveKind = (TextView) findViewById(R.id.live_kind);
        mLiveKind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, LiveKindsChooseActivity.class), 0);
            }
        });
        findViewById(R.id.btn_start_live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLive();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with data is taken; any other result keeps the earlier choice.
        if (resultCode == 1 && data != null) {
            mLiveKind.setText(data.getStringExtra("res_name"));
            mLiveKindId = data.getStringExtra("res_id");
        }
    }

    /**
     * 服务器建好房间, 给出推流地址, 然后进主播直播间
     */
    private void startLive() {
        // mLiveKindId stays null until a category is chosen, and it is passed to createRoom even
        // then.
        HttpUtil.createRoom(mLiveKindId, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    // Only the first element of info is read; it must hold the push and stream
                    // fields.
                    JSONObject room = JSON.parseObject(info[0]);
                    Intent intent = new Intent(mContext, LiveAnchorActivity.class);
                    intent.putExtra(LiveAnchorActivity.PUSH_URL, room.getString("push"));
                    intent.putExtra(LiveAnchorActivity.STREAM, room.getString("stream"));
                    startActivity(intent);
                    // Finishing here means Back from the live room skips this screen.
                    finish();
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }
}
