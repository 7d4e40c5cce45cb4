/*
 * Receives the clicked item of type T together with its position.
 */
package com.welrara.phonelive.interfaces;

public interface OnItemClickListener<T> {

    void onItemClick(T bean, int position);

}
