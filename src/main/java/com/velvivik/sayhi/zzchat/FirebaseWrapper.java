/*
 * Keeps the local message, profile and room stores in step with chat messages held under the
 * Firebase Realtime Database node "messages/". listenForMessages watches this user's child. When
 * that child holds data, the listener is removed and ProcessReceivedDataTask walks each sender
 * room on a background thread, deleting each message from the server and passing it to
 * dispatchMessage. The listener is attached again when the task finishes. dispatchMessage routes
 * by message type; for a known sender, processMessageForProfile stores, acknowledges and announces
 * the message, while an unknown sender first goes through a profile fetch that returns in
 * onProfileFetched.
 */
package com.velvivik.sayhi.zzchat;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.velvivik.sayhi.notification.NotificationBuilder;
import com.velvivik.sayhi.prefs.Prefs;
import com.velvivik.sayhi.util.AppUtil;
import com.velvivik.sayhi.util.FileUtil;
import com.velvivik.sayhi.util.Logger;
import com.velvivik.sayhi.util.MediaHelper;
import com.velvivik.sayhi.util.ProfileUtil;
import com.velvivik.sayhi.zBroadcast.BroadCastManager;
import com.velvivik.sayhi.zdb.dao.MessageDao;
import com.velvivik.sayhi.zdb.dao.ProfileDao;
import com.velvivik.sayhi.zdb.dao.RoomDao;
import com.velvivik.sayhi.zdb.model.Attachment;
import com.velvivik.sayhi.zdb.model.ChatMessage;
import com.velvivik.sayhi.zdb.model.NotificationBean;
import com.velvivik.sayhi.zdb.model.Profile;
import com.velvivik.sayhi.zdb.model.Room;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;

public class FirebaseWrapper implements ProfileUtil.OnProfileFetchListener {
    private static final String TAG = FirebaseWrapper.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept for the life of the process, together with
     * the Context passed on that first call.
     */
    private static FirebaseWrapper instance;

    /**
     * Set from outside this class. When it equals a sender's profile id, notifyNewMessage vibrates
     * instead of posting a notification.
     */
    public static String activeChatId;
    private final Context context;
    /**
     * Holds the message last passed to dispatchMessage. processMessageForProfile reads this field
     * rather than a parameter; the attachment callbacks save the message taken from it before
     * they start.
     */
    private ChatMessage pendingMessage;
    /**
     * The message dispatchMessage left waiting for its sender's profile; onProfileFetched handles
     * it once and clears it.
     */
    private ChatMessage awaitingProfile;
    private FirebaseDatabase database;
    private DatabaseReference messagesRef;
    private DatabaseReference verifiedContactsRef;
    private Prefs prefs = Prefs.getInstance();

    /**
     * Read once, when the wrapper is built. Every listening and pushing path uses it, so Prefs
     * must hold the number before the first getInstance call.
     */
    private final String currentUserId = Prefs.getPhoneNumber();

    private FirebaseWrapper(Context context) {
        this.context = context;
        database = FirebaseDatabase.getInstance();
        // Messages live at messages/<receiver>/<sender>/<message id>. pushMessage writes that path
        // and deleteAtPath removes from it.
        messagesRef = database.getReference("messages/");
        verifiedContactsRef = database.getReference("verified_contacts");
    }

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static FirebaseWrapper getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseWrapper(context);
        }
        return instance;
    }

    /**
     * Acts on pendingMessage for a sender whose profile is known, by type. Type 7 stores the
     * message text as the profile image and broadcasts it. Type 5 sets status 2 on the stored
     * message with that id. Any other type is stored as an unread received message in the sender's
     * room, acknowledged and announced.
     */
    private void processMessageForProfile(Profile profile) {
        if (pendingMessage.getMsgType() == 7) {
            profile.setImage(pendingMessage.getMsg());
            ProfileDao.updateProfile(profile);
            BroadCastManager.getInstance().sendFrndsDpUpdate(profile.get_id(), profile.getImage());
        } else if (pendingMessage.getMsgType() == 5) {//ack my own message
            ChatMessage updateMsg = new ChatMessage();
            updateMsg.set_id(pendingMessage.get_id());
            updateMsg.setMsg_status(2);
            MessageDao.saveMessage(updateMsg);
        } else {
            pendingMessage.set_isSender(false);
            pendingMessage.set_isRead(false);
            // The room id is the sender's profile id, the same key getOrCreateRoom and
            // notifyNewMessage use.
            pendingMessage.setRoomId(profile.get_id());

            // A message already stored with a time keeps that time; otherwise the server time is
            // used.
            ChatMessage tmpMessage = MessageDao.findMessage(pendingMessage.get_id());
            if (tmpMessage == null || tmpMessage.getTime() == null)
                pendingMessage.setTime(AppUtil.getServerTime());
            else pendingMessage.setTime(tmpMessage.getTime());

            // Replies to the sender with a type 5 status message under the same message id.
            sendStatusMessage(pendingMessage, 5);

            // Captured in final locals because the thread and download callbacks run later, when
            // pendingMessage may already hold another message.
            final ChatMessage received = pendingMessage;
            final Attachment attachment = pendingMessage.getAttachment();
            if (attachment != null) {
                // Status 8 is stored first; only a successful location download below raises it to
                // 7.
                attachment.setDownloadStatus(8);
                if (attachment.getAttachmentType() == 8) {
                    // For type 8 the code also reaches the else branch below, so the message is
                    // saved right away and again once the thumbnail is written. The local URL is
                    // set to the file path before both saves, even when saving the frame throws.
                    final File file = FileUtil.getInstance().createThumbFile(pendingMessage.getSenderId(), context);
                    attachment.setLocalUrl(file.getAbsolutePath());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AppUtil.saveBitmapToFile(AppUtil.retrieveVideoFrame(attachment.getServerUrl()), file);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                            MessageDao.updateMessage(received);
                        }
                    }).start();
                }

                if (attachment.getAttachmentType() == 10) {//if location make proper url
                    // Splits the local URL at "," and passes parts 0 and 1 to buildStaticMapUrl.
                    // For example, "12.5,77.3" gives "12.5" and "77.3".
                    String[] latlng = attachment.getLocalUrl().split(",");
                    String lat = latlng[0];
                    String lng = latlng[1];
                    String serverUrl = AppUtil.buildStaticMapUrl(lat, lng);

                    // The map is written to a thumbnail file named from the sender id. On success,
                    // the returned file URL replaces the server URL.
                    File file = FileUtil.getInstance().createThumbFile(pendingMessage.getSenderId(), context);
                    // This branch saves the message in the callbacks: with the map once it is
                    // downloaded, or still at status 8 when the download fails.
                    MediaHelper.downloadMedia(context, serverUrl, file, new MediaHelper.OnMediaDownloadListener() {
                        @Override
                        public void onDownloaded(String fileUrl) {
                            attachment.setDownloadStatus(7);
                            attachment.setServerUrl(fileUrl);
                            MessageDao.updateMessage(received);
                        }

                        @Override
                        public void onDownloadError(String error) {
                            Logger.debug(TAG, "onDownloadFail() called with: err = [" + error + "]");
                            MessageDao.updateMessage(received);
                        }
                    });
                } else {
                    MessageDao.updateMessage(pendingMessage);
                }
            } else {
                MessageDao.updateMessage(pendingMessage);
            }

            // Runs as soon as the saves are started, not after the background thread or the
            // download finishes.
            notifyNewMessage(profile);
        }
    }

    /**
     * Type 6 sets status 3 and the read flag on the stored message with that id, without looking
     * up a profile. Type 12 is ignored. Every other type needs the sender's profile, taken from
     * ProfileDao or fetched from verified_contacts.
     */
    private void dispatchMessage(ChatMessage message) {
        pendingMessage = message;
        if (pendingMessage.getMsgType() == 6) {
            ChatMessage updateMsg = new ChatMessage();
            updateMsg.set_id(pendingMessage.get_id());
            updateMsg.setMsg_status(3);
            updateMsg.set_isRead(true);
            MessageDao.saveMessage(updateMsg);
        } else if (pendingMessage.getMsgType() != 12) {
            Profile profile = ProfileDao.findProfile(message.getSenderId());
            if (profile == null) {
                awaitingProfile = message;
                ProfileUtil.fetchProfile(context, message.getSenderId(), verifiedContactsRef, this);
            } else {
                processMessageForProfile(profile);
            }
        }
    }

    /**
     * Vibrates when the sender's chat is open; otherwise posts a notification titled with the
     * profile name, or with the number when the name is empty.
     */
    private void notifyNewMessage(Profile profile) {
        if (activeChatId != null && activeChatId.equals(profile.get_id())) {
            AppUtil.vibrate(context);
        } else {
            NotificationBean noti = new NotificationBean();
            noti.setUserId(profile.get_id());
            if (!TextUtils.isEmpty(profile.getName()))
                noti.setTitle(profile.getName());
            else noti.setTitle(profile.getNumber());
            noti.setDesc("New message received");
            noti.setKey(3);
            noti.setAction(1);
            NotificationBuilder.showNotification(context, noti);
        }
    }

    /**
     * Inserts an empty room only when none is stored under the id, so repeated calls for the same
     * id return the stored room.
     */
    public Room getOrCreateRoom(String roomId) {
        Room room = RoomDao.findRoom(roomId);
        if (room == null) {
            room = new Room();
            room.set_id(roomId);
            RoomDao.insertRoom(room);
        }
        return room;
    }

    public void listenForMessages() {
        // A value listener on this user's whole subtree, so each change delivers every pending
        // room in one snapshot.
        messagesRef.child(currentUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                //do processing task if exist
                if (snapshot.exists()) {
                    // Removing the listener before processing stops further changes from starting
                    // a second pass. onPostExecute adds a fresh listener, which fires at once with
                    // whatever data is then present.
                    messagesRef.child(currentUserId).removeEventListener(this);//remove value listener until this operation complete
                    processSnapshot(snapshot);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Builds a server copy carrying only sender, receiver, type, read flag and text, without the
     * attachment. The id is "Hi" plus the user id plus the current millis; for example, user "100"
     * at 2500 ms gives "Hi1002500".
     */
    public void sendMessage(ChatMessage message) {// send new message
        ChatMessage serverMsg = new ChatMessage();
        serverMsg.setSenderId(message.getSenderId());
        serverMsg.setReceiverId(message.getReceiverId());
        serverMsg.setMsgType(message.getMsgType());
        serverMsg.set_isRead(false);
        if (!TextUtils.isEmpty(message.getMsg())) serverMsg.setMsg(message.getMsg());

        String newId = "Hi" + currentUserId + System.currentTimeMillis();
        // The local message takes the same id before pushMessage, because pushMessage's status
        // update is keyed by that id.
        message.set_id(newId);// update for local use
        serverMsg.set_id(newId);// update for server use
        MessageDao.updateMessage(message);// update local properties
        pushMessage(serverMsg, message.getReceiverId());// add message to global node
    }

    /**
     * Swaps sender and receiver so the status goes back to the original sender under the original
     * id. Type 6 also records locally that the read acknowledgement was sent.
     */
    public void sendStatusMessage(ChatMessage message, int msgType) {
        ChatMessage statusMsg = new ChatMessage();
        statusMsg.set_id(message.get_id());
        statusMsg.setSenderId(message.getReceiverId());
        statusMsg.setReceiverId(message.getSenderId());
        statusMsg.set_isRead(message.get_isRead());
        statusMsg.setMsgType(msgType);

        if (msgType == 6) {//update my message and ack already status sent
            ChatMessage clientMsg = new ChatMessage();
            clientMsg.set_id(message.get_id());
            clientMsg.set_isReadAckSent(true);
            MessageDao.saveMessage(clientMsg);
        }
        pushMessage(statusMsg, statusMsg.getReceiverId());// add message to global node
    }

    public void pushMessage(ChatMessage message, String addNewNodeAt) {
        // Writes under messages/<receiver>/<this user>/<id>, the layout ProcessReceivedDataTask
        // reads as user, room, message. Status 1 is saved locally right after the write is
        // started, not when the server confirms it.
        messagesRef.child(addNewNodeAt).child(currentUserId).child(message.get_id()).setValue(message);// add new message
        ChatMessage statusMsg = new ChatMessage();
        statusMsg.set_id(message.get_id());
        statusMsg.setMsg_status(1);
        MessageDao.saveMessage(statusMsg);//update my status server have the message
    }

    @Override
    public void onProfileFetched(Profile profile) {
        Log.d(TAG, "Profile fetch succesfully");
        // The room is created even when no message was waiting for this profile.
        getOrCreateRoom(profile.get_id());//create room for new contact
        // Only the message left waiting for this sender; a fetch that ProcessReceivedDataTask
        // started, or one answered late, handles no message again.
        if (awaitingProfile != null && profile.get_id().equals(awaitingProfile.getSenderId())) {
            pendingMessage = awaitingProfile;
            awaitingProfile = null;
            processMessageForProfile(profile);
        }
    }

    @Override
    public void onProfileError(String error) {
        Log.e(TAG, "Profile fetch fail");
    }

    /**
     * synchronized only covers starting the task; the task itself runs later on AsyncTask's
     * executor.
     */
    public synchronized void processSnapshot(DataSnapshot snapshot) {
        new ProcessReceivedDataTask().execute(snapshot);
    }

    public void deleteAtPath(String userId, String roomId, String messageId) {
        messagesRef.child(userId).child(roomId).child(messageId).removeValue();
    }

    /**
     * Unlike sendMessage, this keeps the existing id and includes the attachment, so the same
     * server path is written again.
     */
    public void resendMessage(ChatMessage message) {
        ChatMessage serverMsg = new ChatMessage();
        serverMsg.setSenderId(message.getSenderId());
        serverMsg.setReceiverId(message.getReceiverId());
        serverMsg.setMsgType(message.getMsgType());
        serverMsg.setAttachment(message.getAttachment());
        serverMsg.set_isRead(false);
        if (!TextUtils.isEmpty(message.getMsg())) serverMsg.setMsg(message.getMsg());
        serverMsg.set_id(message.get_id());// update for server use
        pushMessage(serverMsg, message.getReceiverId());
    }

    public class ProcessReceivedDataTask extends AsyncTask<DataSnapshot, Void, Void> {

        @Override
        protected Void doInBackground(DataSnapshot... snapshots) {
            // The snapshot key is this user's id, since listenForMessages registers on that child.
            String userId = snapshots[0].getKey();
            for (DataSnapshot snapRoom : snapshots[0].getChildren()) {
                String roomId = snapRoom.getKey();
                // A room whose sender has no stored profile is skipped and left on the server
                // after a fetch is started. Its messages are read again on a later pass, once the
                // profile exists.
                if (ProfileDao.findProfile(roomId) == null) {
                    ProfileUtil.fetchProfile(context, roomId, verifiedContactsRef, FirebaseWrapper.this);
                    continue;
                }
                getOrCreateRoom(roomId);//create room for new contact
                for (DataSnapshot snap : snapRoom.getChildren()) {
                    ChatMessage message = snap.getValue(ChatMessage.class);
                    // Deleted before dispatch, so the server copy is gone even if local handling
                    // fails.
                    deleteAtPath(userId, roomId, message.get_id()); //remove message as they are received
                    dispatchMessage(message);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after every room has been walked and attaches the listener
            // again.
            listenForMessages();
        }
    }
}
