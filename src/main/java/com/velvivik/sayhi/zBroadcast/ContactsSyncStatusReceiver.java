/*
 * Abstract listener whose single receiver reads the total and synced counts from the contacts sync
 * broadcast and passes them to onSyncStatusChanged.
 */
package com.velvivik.sayhi.zBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class ContactsSyncStatusReceiver {

  private BroadcastReceiver receiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

          // Missing extras default to 0, so a broadcast without them reports 0 of 0.
          int totalCount = intent.getIntExtra("totalCount", 0);
          int syncedCount = intent.getIntExtra("currentCount", 0);
          onSyncStatusChanged(totalCount, syncedCount);
        }
      };

  public BroadcastReceiver getReceiver() {
    return receiver;
  }

  public abstract void onSyncStatusChanged(int totalCount, int syncCount);
}
