/*
 * Callback for a dialog item click, with or without text.
 */
package com.velvivik.sayhi.zListener;

public interface IDialogItemClickCallBack {

    void onItemClick();

    void onItemClickWithText(String msg);
}
