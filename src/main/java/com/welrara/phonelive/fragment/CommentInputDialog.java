/*
 * Bottom input dialog for commenting on the VideoBean argument; its static send is shared with
 * CommentFragment. send trims the text and posts it through HttpUtil.setComment. On success it
 * clears the field, passes the returned comments count to a VideoActivity or VideoActivityEx, then
 * runs the caller's Runnable, which here dismisses this dialog.
 */
package com.welrara.phonelive.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.welrara.phonelive.R;
import com.welrara.phonelive.activity.VideoActivity;
import com.welrara.phonelive.activity.VideoActivityEx;
import com.welrara.phonelive.bean.VideoBean;
import com.welrara.phonelive.http.HttpCallback;
import com.welrara.phonelive.http.HttpUtil;
import com.welrara.phonelive.utils.ToastUtil;

/**
 * 输入评论: 发给参数 "bean" 的视频, 成功后更新页面上的评论数
 */
public class CommentInputDialog extends DialogFragment {

    private EditText mInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_comment_input, container, false);
        mInput = (EditText) view.findViewById(R.id.input);
        // final so the click listener can capture it.
        final VideoBean bean = getArguments().getParcelable("bean");
        view.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(getActivity(), bean, mInput, new Runnable() {
                    @Override
                    public void run() {
                        // The reply arrives later on the main thread, and the dialog may no longer
                        // be attached by then; this check keeps dismiss from running on a removed
                        // fragment.
                        if (isAdded()) {
                            dismiss();
                        }
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 发出输入框里的评论; 成功后清空输入框, 把新的评论数给页面, 再运行 onSent
     */
    static void send(final Activity activity, VideoBean bean, final EditText input, final Runnable onSent) {
        // Whitespace-only text trims to empty and nothing is sent, with no message shown.
        String content = input.getText().toString().trim();
        if (content.isEmpty()) {
            return;
        }
        HttpUtil.setComment(bean.getId(), content, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Needs both code 0 and at least one info entry, since info[0] carries the new
                // count; any other reply only toasts msg and leaves the typed text in place.
                if (code == 0 && info.length > 0) {
                    input.setText("");
                    String comments = JSON.parseObject(info[0]).getString("comments");
                    // Any other activity gets no count update, but onSent still runs.
                    if (activity instanceof VideoActivity) {
                        ((VideoActivity) activity).setCommentNum(comments);
                    } else if (activity instanceof VideoActivityEx) {
                        ((VideoActivityEx) activity).setCommentNum(comments);
                    }
                    onSent.run();
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }
}
