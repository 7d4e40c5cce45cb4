/*
 * RecyclerView holder whose whole item view is one TextView, exposed for binding.
 */
package cn.lanratra.tiui;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

public class TiViewHolder extends RecyclerView.ViewHolder {

    public TextView textView;

    public TiViewHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
