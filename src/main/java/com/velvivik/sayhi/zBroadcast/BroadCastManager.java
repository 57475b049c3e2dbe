/*
 * Process-wide hub for the app's custom broadcasts. It builds one action string per event from the
 * package name, sends intents for contacts sync progress and friend picture updates, and registers
 * or unregisters the receivers held by the listener classes against those actions. initialize must
 * run once with a context before getInstance returns anything but null, and each register call
 * needs a matching unregister for the same listener.
 */
package com.velvivik.sayhi.zBroadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BroadCastManager {

  private static BroadCastManager instance;
  /**
   * Static and shared by every method, so all sends and registrations go through the context given
   * to initialize.
   */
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

  public static void initialize(Context appContext) {
    context = appContext;
    instance = new BroadCastManager();

    // Prefixing with the package name makes each action specific to this app; for package p the
    // unread action is p.broadcast.ACTION_UNREAD_COUNT.
    String packageName = context.getPackageName();

    instance.unReadCountAction = packageName + ".broadcast.ACTION_UNREAD_COUNT";
    instance.secretKeyAction = packageName + ".broadcast.ACTION_SECRET_KEY";
    instance.frndsDpAction = packageName + ".broadcast.ACTION_FRNDS_DP";
    instance.contactsSyncAction = packageName + ".broadcast.ACTION_CONTACTS_SYNC_STATUS";
    instance.chatOnlineTypingAction = packageName + ".broadcast.ACTION_CHAT_ONLINE_TYPING";
  }

  public void sendContactsSyncStatus(int totalContacts, int syncedContacts) {
    Intent intent = new Intent(contactsSyncAction);
    // These extra keys must match the ones ContactsSyncStatusReceiver reads; a missing extra
    // arrives there as 0.
    intent.putExtra("totalCount", totalContacts);
    intent.putExtra("currentCount", syncedContacts);
    context.sendBroadcast(intent);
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
    Intent intent = new Intent(frndsDpAction);
    // Both values travel as one string joined by "--", which UpdatedFrndsPicBroadcastListener
    // splits again; u7 and pic.jpg become u7--pic.jpg.
    intent.putExtra("frndsDp", jidWithoutDomain + "--" + dpUrl);
    context.sendBroadcast(intent);
  }

  public void unregisterChatStatusListener(ChatStatusBroadcastListener listener) {
    // unregisterReceiver throws IllegalArgumentException if this receiver is not currently
    // registered.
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
