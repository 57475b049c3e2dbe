/*
 * Broadcast receiver that, for each broadcast delivered to it, asks AppUtil whether a network is
 * available.
 */
package com.velvivik.sayhi.zBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvivik.sayhi.util.AppUtil;

public class InternetConnectionReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    boolean isConnected = AppUtil.isNetworkAvailable(context);
  }
}
