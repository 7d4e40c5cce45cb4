package com.welrara.phonelive.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welrara.phonelive.R;

/**
 * 开播前的准备界面: 选择直播分类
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && data != null) {
            mLiveKind.setText(data.getStringExtra("res_name"));
            mLiveKindId = data.getStringExtra("res_id");
        }
    }
}
