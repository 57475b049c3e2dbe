/*
 * Audio timer listener that receives output text and start/stop changes.
 */
package com.velvivik.sayhi.zListener;

public interface IaudioTimerData extends IsetOutputInterface {
    void onTimerStateChanged(boolean start);
}
