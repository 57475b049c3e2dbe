/*
 * Abstract listener holding one BroadcastReceiver that reads the status string extra and hands it
 * to onStatusChanged. registerChatStatusListener ties it to the chat online/typing action.
 */
package com.velvivik.sayhi.zBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class ChatStatusBroadcastListener {

  private BroadcastReceiver receiver =
      new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, Intent intent) {
      String status = intent.getStringExtra("status");
      onStatusChanged(status);
    }
  };

  public BroadcastReceiver getReceiver() {
    return receiver;
  }

  public abstract void onStatusChanged(String statusTxt);
}
