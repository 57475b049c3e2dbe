package com.velvivik.sayhi.zBroadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BroadCastManager {

  private static BroadCastManager instance;
  private static Context context;

  private String chatOnlineTypingAction;
  private String unReadCountAction;
  private String secretKeyAction;
  private String frndsDpAction;
  private String contactsSyncAction;

  private BroadCastManager() {
  }

  public static BroadCastManager getInstance() {
    return instance;
  }

  public static void initialize(Context context1) {
    context = context1;
    instance = new BroadCastManager();

    String appName = context.getPackageName();

    instance.unReadCountAction = appName + ".broadcast.ACTION_UNREAD_COUNT";
    instance.secretKeyAction = appName + ".broadcast.ACTION_SECRET_KEY";
    instance.frndsDpAction = appName + ".broadcast.ACTION_FRNDS_DP";
    instance.contactsSyncAction = appName + ".broadcast.ACTION_CONTACTS_SYNC_STATUS";
    instance.chatOnlineTypingAction = appName + ".broadcast.ACTION_CHAT_ONLINE_TYPING";
  }

  public void sendContactsSyncStatus(int totalContacts, int syncedContacts) {
    Intent intentReceiver = new Intent(contactsSyncAction);
    intentReceiver.putExtra("totalCount", totalContacts);
    intentReceiver.putExtra("currentCount", syncedContacts);
    context.sendBroadcast(intentReceiver);
  }

  public void registerChatStatusListener(ChatStatusBroadcastListener listener) {
    context.registerReceiver(listener.getReceiver(), new IntentFilter(chatOnlineTypingAction));
  }

  public void registerContactsSyncListener(ContactsSyncStatusReceiver syncListener) {
    context.registerReceiver(syncListener.getReceiver(), new IntentFilter(contactsSyncAction));
  }

  public void registerUnReadMessageListener(UnReadMessageBroadcastListener listener) {
    context.registerReceiver(listener.getReceiver(), new IntentFilter(unReadCountAction));
  }

  public void registerUpdatedFrndsPicListener(UpdatedFrndsPicBroadcastListener listener) {
    context.registerReceiver(listener.getReceiver(), new IntentFilter(frndsDpAction));
  }

  public void sendFrndsDpUpdate(String jidWithoutDomain, String dpUrl) {
    Intent intentReceiver = new Intent(frndsDpAction);
    intentReceiver.putExtra("frndsDp", jidWithoutDomain + "--" + dpUrl);
    context.sendBroadcast(intentReceiver);
  }

  public void unregisterChatStatusListener(ChatStatusBroadcastListener listener) {
    context.unregisterReceiver(listener.getReceiver());
  }

  public void unregisterContactsSyncListener(ContactsSyncStatusReceiver syncListener) {
    context.unregisterReceiver(syncListener.getReceiver());
  }

  public void unregisterUnReadMessageListener(UnReadMessageBroadcastListener listener) {
    context.unregisterReceiver(listener.getReceiver());
  }

  public void unregisterUpdatedFrndsPicListener(UpdatedFrndsPicBroadcastListener listener) {
    context.unregisterReceiver(listener.getReceiver());
  }
}
