/*
 * Abstract listener for friend picture updates. Its receiver splits the joined frndsDp extra back
 * into an id and a picture url and passes both to onFrndsDpUpdated.
 */
package com.velvivik.sayhi.zBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class UpdatedFrndsPicBroadcastListener {

  private BroadcastReceiver receiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String frndsDpPair = intent.getStringExtra("frndsDp");
          // For u7--pic.jpg the array holds u7 and pic.jpg.
          String[] dpArray = frndsDpPair.split("--");
          onFrndsDpUpdated(dpArray[0], dpArray[1]);
        }
      };

  public BroadcastReceiver getReceiver() {
    return receiver;
  }

  public abstract void onFrndsDpUpdated(String jidWithoutDomain, String dpUrl);
}
