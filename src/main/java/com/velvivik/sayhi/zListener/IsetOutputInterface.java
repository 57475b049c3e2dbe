/*
 * Callback that receives a result string to show as output.
 */
package com.velvivik.sayhi.zListener;

public interface IsetOutputInterface {
    void setOutputText(String result);
}
