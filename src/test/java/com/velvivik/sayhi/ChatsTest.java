/*
 * Robolectric tests that drive the chat screens: each test signs in as ME, seeds local rows
 * through the DAOs, and builds HomeActivity and ChatMessageActivity. It acts as the friend by
 * writing to FirebaseDatabase under messages/ME/sender/id, and it checks what the app pushes under
 * messages/FRIEND/ME/id. waitFor polls a condition while idling the main looper, so assertions can
 * wait on views and rows that are updated later. onServer reads one path once through a
 * short-lived listener. The server field is filled only by tests that serve HTTP, and stopServer
 * shuts it down after every test and clears the map URL property.
 */
package com.velvivik.sayhi;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.firebase.database.*;
import com.sun.net.httpserver.HttpServer;
import com.velvivik.sayhi.activity.ChatMessageActivity;
import com.velvivik.sayhi.activity.HomeActivity;
import com.velvivik.sayhi.activity.UsersProfileActivity;
import com.velvivik.sayhi.prefs.Prefs;
import com.velvivik.sayhi.util.DBUtil;
import com.velvivik.sayhi.zchat.ChatService;
import com.velvivik.sayhi.zdb.contentprovider.SnatchCPHelper;
import com.velvivik.sayhi.zdb.dao.*;
import com.velvivik.sayhi.zdb.model.Attachment;
import com.velvivik.sayhi.zdb.model.ChatMessage;
import com.velvivik.sayhi.zdb.model.Profile;
import com.velvivik.sayhi.zdb.model.Room;
import com.velvivik.sayhi.zzchat.FirebaseWrapper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chats. I am "111"; the friend "222" writes to messages/111/222/<id> in the Database
 * stand-in and reads what I push to messages/222/111/<id>.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

    /**
     * ME is the signed-in number; FRIEND is both the friend's number and the room id of their
     * chat, which is why roomMessages filters on roomId = FRIEND.
     */
    private static final String ME = "111", FRIEND = "222";
    private Context app;
    private FirebaseDatabase db;
    /**
     * Stays null unless a test serves HTTP, hence the null check in stopServer.
     */
    private HttpServer server;

    @Before
    public void signedIn() {
        // Runs before each test, marking ME as the signed-in number and the setup flow as done,
        // then keeps the database instance that every helper reads and writes through.
        app = RuntimeEnvironment.getApplication();
        Prefs.init(app).setPhoneNumber(ME);
        Prefs.getInstance().setFlowComplete(true);
        db = FirebaseDatabase.getInstance();
    }

    @After
    public void stopServer() {
        // stop(0) shuts the server without waiting for open exchanges. Clearing the property keeps
        // one test's map URL out of the next test.
        if (server != null) server.stop(0);
        System.clearProperty("sayhi.staticMapUrl");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 250 rounds, each idling the main looper for 20 ms and then sleeping 20 ms so
        // other threads can progress, which gives roughly 250 × 40 ms = 10 s before giving up.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a condition that becomes true on
        // the last round still passes.
        assertTrue("condition not reached", condition.call());
    }

    /** The message at path on the server, null when there is none. */
    private ChatMessage onServer(String path) {
        // A one-element array lets the anonymous listener hand its snapshot back to this method.
        final DataSnapshot[] got = new DataSnapshot[1];
        ValueEventListener l = new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                got[0] = snapshot;
            }

            public void onCancelled(DatabaseError error) {
            }
        };
        // The listener is added, the looper is idled so its first data callback runs, and then the
        // listener is removed so later writes in the test do not touch got.
        db.getReference(path).addValueEventListener(l);
        shadowOf(Looper.getMainLooper()).idle();
        db.getReference(path).removeEventListener(l);
        // An empty path gives a snapshot whose value is null, which lets tests assert that a node
        // has been removed.
        return got[0].getValue(ChatMessage.class);
    }

    /**
     * Builds an unread message from FRIEND to ME with the given id, type and text; callers change
     * the sender, room or time when a test needs it.
     */
    private static ChatMessage message(String id, int type, String text) {
        ChatMessage m = new ChatMessage();
        m.set_id(id);
        m.setSenderId(FRIEND);
        m.setReceiverId(ME);
        m.setMsgType(type);
        m.setMsg(text);
        m.set_isRead(false);
        return m;
    }

    private void friendSends(ChatMessage m) {
        // The path uses the message's own sender id, so changing the sender (as with 333) writes
        // into a different subtree under ME.
        db.getReference("messages/" + ME + "/" + m.getSenderId() + "/" + m.get_id()).setValue(m);
    }

    private List<ChatMessage> roomMessages() {
        // Rows come back oldest first, so list indexes in the tests follow time order, and that
        // order includes any day-header rows stored for the room.
        return DBUtil.cursorToList(app.getContentResolver().query(SnatchCPHelper.Uris.chatMessageUri,
                null, "roomId = ?", new String[]{FRIEND}, "time ASC"), ChatMessage.class);
    }

    private static Profile friend(String number, String name) {
        Profile p = new Profile();
        p.set_id(number);
        p.setNumber(number);
        p.setName(name);
        return p;
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the id does not name a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private HomeActivity home() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist when this returns.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The chat as openChatRoom starts it. */
    private ChatMessageActivity openChat(HomeActivity home) {
        // openChatRoom only records a started intent; the chat activity is then built from that
        // very intent, so it gets whatever extras HomeActivity put on it.
        home.openChatRoom(FRIEND);
        return Robolectric.buildActivity(ChatMessageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The service HomeActivity started. */
    private void startChatService() {
        // getNextStartedService consumes the intent that HomeActivity queued; the service is then
        // created and given one start command with flags 0 and startId 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ChatService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ChatService.class, service).create().startCommand(0, 1);
    }

    private static void send(ChatMessageActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.etSend)).setText(text);
        chat.findViewById(R.id.btnSendMessage).performClick();
    }

    /** The friend's picture, a 24x16 PNG served on loopback. */
    private String servePicture() throws Exception {
        // The PNG is read from a path relative to the working directory. Port 0 lets the system
        // pick a free port, and the handler answers every path under "/" with the same bytes, so
        // "/friend.png" is only a name.
        final byte[] png = Files.readAllBytes(new File("src/main/res/drawable/vu_flag.png").toPath());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/friend.png";
    }

    @Test
    public void sendTextStoresShowsPushesAndListsTheRoom() throws Exception {
        ProfileDao.updateProfile(friend(FRIEND, "Bob"));
        ChatMessage old = message("Hi2220", 0, "Long ago");
        old.setRoomId(FRIEND);
        old.set_isSender(false);
        // Two days back (2 × 86,400,000 ms), so the messages sent below fall on a new day.
        old.setTime(System.currentTimeMillis() - 2 * 86400000L);
        MessageDao.updateMessage(old);
        HomeActivity home = home();
        ChatMessageActivity chat = openChat(home);
        View top = chat.findViewById(android.R.id.content);
        assertEquals("Bob", text(top, R.id.tv_title));

        // An empty or whitespace-only text is expected to store nothing: the count stays at 2, the
        // old message and the day header before it.
        send(chat, "");
        send(chat, "   ");
        // After the two real sends the count is 2 + 1 new-day header + 2 messages = 5, so index 2
        // is today's header and indexes 3 and 4 are the sent texts.
        assertEquals(2, roomMessages().size());
        send(chat, "Hello Bob");
        send(chat, "Still there?");
        final ListView list = (ListView) chat.findViewById(R.id.lvChat);
        waitFor(() -> list.getAdapter().getCount() == 5);
        List<ChatMessage> stored = roomMessages();
        assertEquals(3, (int) stored.get(2).getMsgType()); // a new day: header before the first
        assertEquals("Still there?", stored.get(4).getMsg()); // same day: no header
        ChatMessage sent = stored.get(3);
        assertEquals(1, (int) sent.getMsg_status());
        assertEquals("", text(top, R.id.etSend));
        // The second-to-last child is "Hello Bob", because "Still there?" is the last one.
        waitFor(() -> "Hello Bob".equals(text(list.getChildAt(list.getChildCount() - 2), R.id.message_text)));

        assertEquals("Hello Bob", onServer("messages/" + FRIEND + "/" + ME + "/" + sent.get_id()).getMsg());

        final ListView rooms = (ListView) home.findViewById(R.id.lvChats);
        // The home list should show one room whose last message is the later send, with the
        // friend's name and a non-empty time.
        waitFor(() -> rooms.getChildCount() == 1 && "Still there?".equals(text(rooms.getChildAt(0), R.id.tv_last_msg)));
        assertEquals("Bob", text(rooms.getChildAt(0), R.id.tv_name));
        assertFalse(text(rooms.getChildAt(0), R.id.tv_last_msg_time).isEmpty());
    }

    @Test
    public void receiveFetchesUnknownSendersStoresAcksAndNotifies() throws Exception {
        // Bob exists only on the server, not in ProfileDao, so receiving must fetch the sender's
        // profile to title the notification.
        db.getReference("verified_contacts/" + FRIEND).setValue(friend(FRIEND, "Bob"));
        home();
        // ChatService is started before the friend writes, so its listeners are in place for the
        // message below.
        startChatService();

        friendSends(message("Hi2221", 0, "Hi there"));
        waitFor(() -> !notifications().isEmpty());
        assertEquals("Bob", shadowOf(notifications().get(0)).getContentTitle().toString());
        ChatMessage got = MessageDao.findMessage("Hi2221");
        assertEquals(FRIEND, got.getRoomId());
        assertEquals(3, (int) roomMessages().get(0).getMsgType()); // the new day's header above it
        assertFalse(got.get_isRead());
        // The incoming node is expected to be gone after handling, while the sender's copy gets
        // type 5, the value that shows as "Delivered " in the open-chat test.
        assertNull(onServer("messages/" + ME + "/" + FRIEND));
        assertEquals(5, (int) onServer("messages/" + FRIEND + "/" + ME + "/Hi2221").getMsgType());

        // a later change to the sender's profile does not handle the message again
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // After cancelAll, both the profile change and the late fetch callback must post nothing,
        // which shows the message is handled once.
        db.getReference("verified_contacts/" + FRIEND).setValue(friend(FRIEND, "Bobby"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
        // nor does a fetch of that profile answered only now, after the message was handled
        FirebaseWrapper.getInstance(app).onProfileFetched(friend(FRIEND, "Bob"));
        assertTrue(notifications().isEmpty());

        // a second unknown sender, with no name: announced by number, earlier messages stay put
        db.getReference("verified_contacts/333").setValue(friend("333", null));
        ChatMessage m = message("Hi3331", 0, "Hey");
        m.setSenderId("333");
        friendSends(m);
        waitFor(() -> !notifications().isEmpty());
        assertEquals("333", shadowOf(notifications().get(0)).getContentTitle().toString());
        assertEquals("333", MessageDao.findMessage("Hi3331").getRoomId());
        assertEquals(FRIEND, MessageDao.findMessage("Hi2221").getRoomId());
    }

    @Test
    public void inTheOpenChatReceiptsPictureAndVibration() throws Exception {
        ProfileDao.updateProfile(friend(FRIEND, "Bob"));
        HomeActivity home = home();
        startChatService();
        ChatMessageActivity chat = openChat(home);
        send(chat, "Hello Bob");
        // Index 1 because index 0 is the new day's header row.
        final String id = roomMessages().get(1).get_id();
        final ListView list = (ListView) chat.findViewById(R.id.lvChat);
        waitFor(() -> list.getChildCount() == 2);

        // The friend writes types 5 and then 6 back under my message's id; the acknowledgement
        // text is expected to change from "Delivered " to "Read ", both with a trailing space.
        friendSends(message(id, 5, null));
        waitFor(() -> "Delivered ".equals(text(list.getChildAt(1), R.id.tv_msg_ack)));
        friendSends(message(id, 6, null));
        waitFor(() -> "Read ".equals(text(list.getChildAt(1), R.id.tv_msg_ack)));

        final String picture = servePicture();
        // A type 7 message carries the picture URL as its text; the header image is then expected
        // to hold a GlideDrawable, possibly as layer 1 of a cross-fade TransitionDrawable, and the
        // profile row to keep the URL.
        friendSends(message("Hi2229", 7, picture));
        final ImageView header = (ImageView) chat.findViewById(R.id.iv_frnd_image);
        waitFor(() -> { // reloaded by the picture listener (Glide, cross-faded)
            Drawable d = header.getDrawable();
            return (d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d) instanceof GlideDrawable;
        });
        assertEquals(picture, ProfileDao.findProfile(FRIEND).getImage());

        // With the chat open, a new text is expected to vibrate instead of notifying, to be marked
        // read, and to send type 6 back to the friend's path.
        friendSends(message("Hi2223", 0, "Hi back"));
        final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        waitFor(() -> shadowOf(vibrator).getMilliseconds() > 0);
        assertTrue(notifications().isEmpty());
        // shown, so read at once, and the read receipt goes back
        waitFor(() -> MessageDao.findMessage("Hi2223").get_isRead());
        assertEquals(6, (int) onServer("messages/" + FRIEND + "/" + ME + "/Hi2223").getMsgType());
    }

    @Test
    public void unreadBadgeNotificationTapAndOpeningTheRoomReadsAll() throws Exception {
        ProfileDao.updateProfile(friend(FRIEND, "Bob"));
        HomeActivity home = home();
        startChatService();
        friendSends(message("Hi2221", 0, "One"));
        friendSends(message("Hi2222", 0, "Two"));
        final ListView rooms = (ListView) home.findViewById(R.id.lvChats);
        // Two unread messages should put "2" in the room row's visible badge.
        waitFor(() -> rooms.getChildCount() == 1 && "2".equals(text(rooms.getChildAt(0), R.id.tv_unread_count)));
        assertEquals(View.VISIBLE, rooms.getChildAt(0).findViewById(R.id.tv_unread_count).getVisibility());

        // The notification's content intent is unwrapped to check that it targets HomeActivity,
        // and an activity is built from it as a tap would do.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(HomeActivity.class, tap).setup();

        // Opening the room is expected to cancel the notification, mark both messages read, push
        // type 6 for each and hide the badge (INVISIBLE, not GONE).
        rooms.performItemClick(rooms.getChildAt(0), 0, 0);
        Robolectric.buildActivity(ChatMessageActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        assertTrue(notifications().isEmpty());
        waitFor(() -> MessageDao.findMessage("Hi2221").get_isRead() && MessageDao.findMessage("Hi2222").get_isRead());
        assertEquals(6, (int) onServer("messages/" + FRIEND + "/" + ME + "/Hi2221").getMsgType());
        assertEquals(6, (int) onServer("messages/" + FRIEND + "/" + ME + "/Hi2222").getMsgType());
        waitFor(() -> rooms.getChildAt(0).findViewById(R.id.tv_unread_count).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void readingAnOlderMessageKeepsTheRoomsLastMessageAndClearsItsCount() throws Exception {
        ProfileDao.updateProfile(friend(FRIEND, "Bob"));
        ChatMessage older = message("Hi2221", 0, "Bist du da?"), mine = message("Hi1111", 0, "Ja");
        older.setRoomId(FRIEND);
        older.set_isSender(false);
        // The friend's message is one second older than mine, so mine stays the room's last
        // message while opening the chat reads the older one.
        older.setTime(System.currentTimeMillis() - 1000);
        MessageDao.updateMessage(older);
        mine.setSenderId(ME);
        mine.setRoomId(FRIEND);
        mine.set_isSender(true);
        mine.setTime(System.currentTimeMillis());
        MessageDao.updateMessage(mine);
        openChat(home());
        waitFor(() -> MessageDao.findMessage("Hi2221").get_isRead());
        Room room = RoomDao.findRoom(FRIEND);
        assertEquals("Ja", room.getMsg().getMsg());
        assertEquals(mine.getTime(), room.getLmt());
        assertEquals(0, (int) room.getUnreadCount());
    }

    @Test
    public void openChatAtItsEndFollowsANewMessage() throws Exception {
        ProfileDao.updateProfile(friend(FRIEND, "Bob"));
        for (int i = 0; i < 30; i++) {
            // Ids run from Hi222100 to Hi222129, and every timestamp falls on today, so one header
            // plus 30 rows gives a count of 31.
            ChatMessage m = message("Hi222" + (100 + i), 0, "Line " + i);
            m.setRoomId(FRIEND);
            m.set_isSender(false);
            m.set_isRead(true);
            m.setTime(System.currentTimeMillis());
            MessageDao.updateMessage(m);
        }
        HomeActivity home = home();
        startChatService();
        final ListView list = (ListView) openChat(home).findViewById(R.id.lvChat);
        waitFor(() -> list.getCount() == 31);
        // Selecting position 30 puts the user at the end; the new message adds row 31 without a
        // new header, and the list is expected to scroll to it.
        list.setSelection(30); // the user is at the end
        waitFor(() -> list.getLastVisiblePosition() == 30);
        friendSends(message("Hi2229", 0, "Ruf mich an"));
        waitFor(() -> list.getCount() == 32 && list.getLastVisiblePosition() == 31);
    }

    /** Robolectric has no soft keyboard: while one is up, the visible frame is 200 px shorter. */
    @Implements(Display.class)
    public static class KeyboardDisplay extends ShadowDisplay {
        @Implementation
        protected void getRectSize(Rect outRect) {
            Context c = RuntimeEnvironment.getApplication();
            DisplayMetrics m = c.getResources().getDisplayMetrics();
            boolean up = shadowOf((InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
            outRect.set(0, 0, m.widthPixels, m.heightPixels - (up ? 200 : 0));
        }
    }

    private static Dialog longPress(ListView list, int position) {
        // Calls the list's long-click listener directly with the child at the given position and
        // returns the dialog that the listener opened.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    @Config(shadows = KeyboardDisplay.class)
    public void longPressCopyStarDeleteClearChatAndEmojiPopup() throws Exception {
        ProfileDao.updateProfile(friend(FRIEND, "Bob"));
        ChatMessageActivity chat = openChat(home());
        send(chat, "first");
        send(chat, "second");
        final ListView list = (ListView) chat.findViewById(R.id.lvChat);
        // Three children: the day header, "first" and "second", so position 1 is "first".
        waitFor(() -> list.getChildCount() == 3);

        // In the long-press dialog, txt_fitst copies the text, txt_third stars the message and
        // txt_second deletes it; the test expects that order of effects.
        longPress(list, 1).findViewById(R.id.txt_fitst).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        longPress(list, 1).findViewById(R.id.txt_third).performClick();
        assertTrue(roomMessages().get(1).get_isStarred());
        // Starring the older message must not change the room's last message, which stays
        // "second".
        assertEquals("second", RoomDao.findRoom(FRIEND).getMsg().getMsg());
        longPress(list, 1).findViewById(R.id.txt_second).performClick();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("second", roomMessages().get(1).getMsg());

        // Clearing the chat is expected to empty the list and the stored rows and leave the room
        // with a null last message text.
        shadowOf(chat).clickMenuItem(R.id.action_clear);
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(roomMessages().isEmpty());
        assertNull(RoomDao.findRoom(FRIEND).getMsg().getMsg());

        ImageButton emoji = (ImageButton) chat.findViewById(R.id.main_activity_emoji);
        // The first click shows the emoji popup and switches the button to the keyboard icon; the
        // second hides it and restores the emoji icon.
        emoji.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(R.drawable.ic_action_keyboard, shadowOf(emoji.getDrawable()).getCreatedFromResId());
        emoji.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertEquals(R.drawable.ic_happy_emoji, shadowOf(emoji.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void headerShowsNumberWithoutNameAndPictureAndOpensProfile() throws Exception {
        Profile p = friend(FRIEND, null);
        p.setImage(servePicture());
        ProfileDao.updateProfile(p);
        ChatMessageActivity chat = openChat(home());
        assertEquals(FRIEND, text(chat.findViewById(android.R.id.content), R.id.tv_title));
        final ImageView picture = (ImageView) chat.findViewById(R.id.iv_frnd_image);
        // 24x16 scaled to a width of 200 gives a height of 16 × 200 / 24 = 133.33, which truncates
        // to 133.
        waitFor(() -> { // the served 24x16 picture, fitted into 200x200
            if (!(picture.getDrawable() instanceof BitmapDrawable)) return false;
            Bitmap b = ((BitmapDrawable) picture.getDrawable()).getBitmap();
            return b.getWidth() == 200 && b.getHeight() == 133;
        });

        chat.findViewById(R.id.rl_friend_profile).performClick();
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(UsersProfileActivity.class.getName(), profile.getComponent().getClassName());
        UsersProfileActivity shown = Robolectric.buildActivity(UsersProfileActivity.class, profile).setup().get();
        // Opening the profile is expected to store the friend in Prefs and to show "No status"
        // when the profile has none.
        assertEquals(FRIEND, Prefs.getInstance().getFriendProfile().getNumber());
        assertEquals("No status", text(shown.findViewById(android.R.id.content), R.id.edt_status));
    }

    @Test
    public void filePickerAsksForItsTypesAndATextSentWhileAVideoCompressesGoesAsText() throws Exception {
        ProfileDao.updateProfile(friend(FRIEND, "Bob"));
        // Camera and storage permissions are granted up front so the attachment actions start
        // pickers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ChatMessageActivity chat = openChat(home());
        shadowOf(chat).clickMenuItem(R.id.action_attachment);
        chat.findViewById(R.id.action_file).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("*/*", picker.getType());
        assertArrayEquals(new String[]{"application/*", "text/*"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        File clip = new File(app.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        shadowOf(chat).clickMenuItem(R.id.action_attachment);
        chat.findViewById(R.id.action_video).performClick();
        // txt_fitst in the video dialog leads to a picker started for a result, which is answered
        // at once with the 3-byte clip's file Uri.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_fitst).performClick();
        Intent videos = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(videos, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // "Look" is sent right after the result, and it must still be stored as type 0 text while
        // exactly one type 8 row eventually reaches msg_status 1.
        send(chat, "Look"); // before the compression's callback can run on the main thread
        waitFor(() -> roomMessages().stream().anyMatch(m -> "Look".equals(m.getMsg())));
        assertTrue(roomMessages().stream().anyMatch(m -> "Look".equals(m.getMsg()) && m.getMsgType() == 0));
        waitFor(() -> roomMessages().stream().anyMatch(m -> m.getMsgType() == 8 && m.getMsg_status() != null && m.getMsg_status() == 1));
        assertEquals(1, roomMessages().stream().filter(m -> m.getMsgType() == 8).count());
    }

    @Test
    public void receivedPlaceWhoseMapFetchFailsIsStoredStill() throws Exception {
        ProfileDao.updateProfile(friend(FRIEND, "Bob"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A server with no context answers every request with 404, so the map fetch for the
        // received place fails.
        server.start(); // no handler: the map request gets 404
        // The two %s slots in the URL take the place's two coordinates.
        System.setProperty("sayhi.staticMapUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/map?%s,%s");
        home();
        startChatService();
        ChatMessage place = message("Hi2225", 10, "Plaza");
        place.setAttachment(new Attachment("-12.5,-77.25", "/sdcard/SayHi/map.jpg", 10));
        friendSends(place);
        final ChatMessage[] got = new ChatMessage[1]; // the acknowledgement alone saves a bare row
        // The row is read into got while polling, and the wait goes on until the row also has an
        // attachment, not just until the row exists.
        waitFor(() -> (got[0] = MessageDao.findMessage("Hi2225")) != null && got[0].getAttachment() != null);
        assertEquals(FRIEND, got[0].getRoomId());
        assertEquals(8, (int) got[0].getAttachment().getDownloadStatus());
    }
}
