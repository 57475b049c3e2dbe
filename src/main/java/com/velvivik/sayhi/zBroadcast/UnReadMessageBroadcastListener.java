/*
 * Abstract listener for the unread-count action. Its receiver ignores the intent's extras, reads
 * the current total unread count from RoomDao, and passes that number to onUnreadCountChanged.
 */
package com.velvivik.sayhi.zBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvivik.sayhi.zdb.dao.RoomDao;

public abstract class UnReadMessageBroadcastListener {

  private BroadcastReceiver receiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          int totalCount = RoomDao.getTotalUnreadCount(context);
          onUnreadCountChanged(totalCount);
        }
      };

  public BroadcastReceiver getReceiver() {
    return receiver;
  }

  public abstract void onUnreadCountChanged(int totalCount);
}
