/*
 * Declares a single method, loadData, taking no arguments and returning nothing.
 */
package com.welrara.phonelive.interfaces;

public interface MainEventListener {

    void loadData();
}
