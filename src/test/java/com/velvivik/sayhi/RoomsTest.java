/*
 * Drives the chat-list screens through their own views and dialogs as a signed-in user. Each test
 * first seeds contacts and messages through ProfileDao and MessageDao. It then checks results on
 * screen and in RoomDao, MessageDao, the content provider, the file system and the user's Firebase
 * message node. Activities are built with Robolectric, and rows are rebuilt from each list's
 * adapter. Actions go through long-press, tap and the latest two-option dialog. Saving, loading
 * and pushing finish later, so every check after an action goes through waitFor. waitFor
 * alternately runs the main looper and sleeps until its condition holds or five seconds pass.
 */
package com.velvivik.sayhi;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.velvivik.sayhi.activity.ArchivedChatsActivity;
import com.velvivik.sayhi.activity.ChatMessageActivity;
import com.velvivik.sayhi.activity.ForwardMessageActivity;
import com.velvivik.sayhi.activity.HomeActivity;
import com.velvivik.sayhi.activity.StarredMsgActivity;
import com.velvivik.sayhi.fragment.RoomListFragment;
import com.velvivik.sayhi.prefs.Prefs;
import com.velvivik.sayhi.util.FileUtil;
import com.velvivik.sayhi.zdb.contentprovider.SnatchCPHelper;
import com.velvivik.sayhi.zdb.dao.MessageDao;
import com.velvivik.sayhi.zdb.dao.ProfileDao;
import com.velvivik.sayhi.zdb.dao.RoomDao;
import com.velvivik.sayhi.zdb.model.Attachment;
import com.velvivik.sayhi.zdb.model.ChatMessage;
import com.velvivik.sayhi.zdb.model.Profile;
import com.velvivik.sayhi.zdb.model.Room;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Archive and delete chats, archived chats, chat search, starred messages, forwarding and
 * the invite, each started as the user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    /**
     * The signed-in user's number. message() uses it as sender or receiver, and pushedTo reads the
     * Firebase node messages/<contact>/ME.
     */
    private static final String ME = "+15550000";
    /**
     * Set anew before every test, since each test runs with its own Application.
     */
    private Application app;

    /**
     * Runs before every test and before any activity is built. It marks ME as the phone number and
     * the start flow as complete, so every screen opens as for a user who finished sign-up.
     */
    @Before
    public void signedIn() {
        app = RuntimeEnvironment.getApplication();
        Prefs.init(app).setPhoneNumber(ME);
        Prefs.getInstance().setFlowComplete(true);
    }

    // ---- helpers: data through the app's DAOs, waiting, the lists and the dialogs ----

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls against at most 5000 ms of wall time. Each round first runs everything queued on
        // the main looper, so results posted back from background work are applied. It then checks
        // the condition and sleeps 20 ms so other threads can progress. Passing the deadline fails
        // the test, and an exception thrown by the condition ends the wait at once.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /**
     * Builds a message in roomId's chat without saving it. mine picks the direction: true means ME
     * sent it to roomId, false means roomId sent it to ME.
     */
    private static ChatMessage message(String roomId, int type, String text, long time, boolean mine) {
        ChatMessage m = new ChatMessage();
        // The id is derived from room and time, so a test can rebuild the id of a message it saved
        // earlier. For example, room "+222" at time 2000 gives "m+2222000", as the delete check in
        // the first test does. Messages in one room therefore need distinct times.
        m.set_id("m" + roomId + time);
        m.setRoomId(roomId);
        m.setSenderId(mine ? ME : roomId);
        m.setReceiverId(mine ? roomId : ME);
        m.setMsgType(type);
        m.setMsg(text);
        m.setTime(time);
        m.setMsg_status(mine ? 3 : 0);
        m.set_isSender(mine);
        m.set_isRead(true);
        return m;
    }

    /** A contact and a chat with it whose last message is text received at time. */
    private static ChatMessage chat(String id, String name, long time) {
        // The profile's id and number are both the room id. The name set here is what names()
        // later reads from each chat row.
        Profile p = new Profile();
        p.set_id(id);
        p.setNumber(id);
        p.setName(name);
        ProfileDao.updateProfile(p);
        ChatMessage m = message(id, 0, "hi from " + name, time, false);
        MessageDao.updateMessage(m);
        return m;
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** The contact names the list shows, top down. */
    private static List<String> names(ListView list) {
        // Each row is built afresh with getView(i, null, list) instead of read from the list's
        // children. That way the result does not depend on which rows the list has laid out. Only
        // the R.id.tv_name text is collected.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static void waitForNames(final ListView list, final String... expected) throws Exception {
        // Compares the whole list in order. With no expected names, this waits until the list is
        // empty.
        waitFor(() -> names(list).equals(Arrays.asList(expected)));
    }

    private static void longPress(ListView list, int position) {
        // Calls the list's long-click listener directly, with a freshly built row and the
        // adapter's id for that position, as a long press on that row would.
        View row = list.getAdapter().getView(position, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getAdapter().getItemId(position));
    }

    private static void tap(ListView list, int position) {
        // performItemClick passes the row, position and adapter id to the list's item-click
        // listener, so the screen reacts as to a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** The shown dialog's two options, first and second. */
    private static TextView option(int id) {
        // Asserts that the most recently created dialog is still showing, so an option is never
        // read from a dialog that has already closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (TextView) dialog.findViewById(id);
    }

    private static void choose(String label) {
        // Picks whichever of the two options shows label. If the first does not match, the second
        // is taken, and the assertion then fails with the text actually found when neither
        // matches.
        TextView first = option(R.id.txt_fitst), second = option(R.id.txt_second);
        TextView chosen = label.equals(first.getText().toString()) ? first : second;
        assertEquals(label, chosen.getText().toString());
        chosen.performClick();
    }

    private static HomeActivity home() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // lists begin loading.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static RoomListFragment roomList(HomeActivity home) {
        // Searches the fragments held by the activity for the chats list. It fails with "no CHATS
        // tab" when none is attached.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof RoomListFragment) return (RoomListFragment) f;
        throw new AssertionError("no CHATS tab");
    }

    /** Opens the drawer item at position (0 is the header) and returns the screen it starts. */
    private static Intent drawer(HomeActivity home, int position) throws Exception {
        // Position 1 opens archived chats and position 2 opens starred messages, as the tests
        // below assert.
        ListView items = (ListView) home.findViewById(R.id.navigation_list);
        tap(items, position);
        // Runs main-looper work due within the next 300 ms before reading the started intent. If
        // no activity was started, the result is null.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        return shadowOf(home).getNextStartedActivity();
    }

    /** The message this user pushed to the contact's node. */
    private static ChatMessage pushedTo(String contact) throws Exception {
        // A one-element array, so the anonymous listener can hand its result back to this method.
        final ChatMessage[] pushed = new ChatMessage[1];
        // Each snapshot leaves its last child in pushed[0], and the wait ends at the first
        // snapshot with at least one child. The listener stays registered after this method
        // returns.
        FirebaseDatabase.getInstance().getReference("messages/" + contact + "/" + ME).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) pushed[0] = child.getValue(ChatMessage.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> pushed[0] != null);
        return pushed[0];
    }

    private File mediaFile(String roomId) throws Exception {
        // Creates an empty file where FileUtil places an image for roomId. Tests use it to see
        // whether deleting a room removes that room's media.
        File file = FileUtil.getInstance().createImageFile(roomId, app);
        new FileOutputStream(file).close();
        return file;
    }

    // ---- 1. Archive or delete a chat from the CHATS tab ----

    @Test
    public void chatsTabArchivesAndDeletesChats() throws Exception {
        // Bob's later time puts him above Alice, because the CHATS list orders chats newest first.
        chat("+111", "Alice", 1000);
        chat("+222", "Bob", 2000);
        // "+2223" begins with Bob's id "+222". The checks after deleting Bob therefore show that
        // only Bob's own file goes, not files of a room whose id merely shares his prefix.
        File aliceFile = mediaFile("+111"), bobFile = mediaFile("+222"), otherFile = mediaFile("+2223");
        HomeActivity home = home();
        ListView chats = list(home, R.id.lvChats);
        View empty = roomList(home).getView().findViewById(R.id.tvEmpty);
        waitForNames(chats, "Bob", "Alice");
        assertFalse(empty.isShown());

        // Row 1 is Alice. Archiving removes her from CHATS but keeps her room, with its archived
        // flag set to 1.
        longPress(chats, 1);
        choose("Archive");
        waitForNames(chats, "Bob");
        assertEquals(Integer.valueOf(1), RoomDao.findRoom("+111").get_isArchived());

        // Row 0 is now Bob. Deleting removes his room, his message (id rebuilt by message() as
        // "m+2222000") and his image file, and leaves the other two files.
        longPress(chats, 0);
        choose("Delete");
        waitForNames(chats);
        assertNull(RoomDao.findRoom("+222"));
        assertNull(MessageDao.findMessage(message("+222", 0, "", 2000, false).get_id()));
        assertFalse(bobFile.exists());
        assertTrue(aliceFile.exists() && otherFile.exists());
        // With no unarchived chat left, the fragment's empty text becomes visible.
        waitFor(empty::isShown);

        // Alice's archived chat still appears, on the separate archived screen.
        ArchivedChatsActivity archived = Robolectric.buildActivity(ArchivedChatsActivity.class).setup().get();
        waitForNames(list(archived, R.id.lvChats), "Alice");
    }

    // ---- 2. Archived chats from the drawer ----

    @Test
    public void archivedChatsUnArchiveDeleteOpenAndBack() throws Exception {
        chat("+111", "Alice", 1000);
        chat("+222", "Bob", 2000);
        chat("+333", "Carol", 3000);
        // All three rooms are archived through RoomDao before home is built, so the home CHATS
        // list starts empty and the archived screen lists all of them.
        for (String id : new String[]{"+111", "+222", "+333"}) {
            Room room = RoomDao.findRoom(id);
            room.set_isArchived(1);
            RoomDao.updateRoom(room);
        }
        HomeActivity home = home();
        // Drawer item 1 must start ArchivedChatsActivity, and the intent it started is reused to
        // build that screen.
        Intent next = drawer(home, 1);
        assertEquals(ArchivedChatsActivity.class.getName(), next.getComponent().getClassName());
        ArchivedChatsActivity archived = Robolectric.buildActivity(ArchivedChatsActivity.class, next).setup().get();
        ListView rows = list(archived, R.id.lvChats);
        waitForNames(rows, "Carol", "Bob", "Alice");
        assertFalse(archived.findViewById(R.id.tvEmpty).isShown());
        // Row 0 carries a visible "Archived" mark.
        TextView mark = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_archived);
        assertEquals("Archived", mark.getText().toString());
        assertEquals(View.VISIBLE, mark.getVisibility());

        // Row 2 is Alice, the oldest. Un-archiving drops her from this screen and puts her back on
        // the home CHATS list, which was empty until now.
        longPress(rows, 2);
        choose("Un-Archive");
        waitForNames(rows, "Carol", "Bob");
        waitForNames(list(home, R.id.lvChats), "Alice");

        // Row 1 is now Bob. Deleting here removes his room entirely, not just from this list.
        longPress(rows, 1);
        choose("Delete");
        waitForNames(rows, "Carol");
        assertNull(RoomDao.findRoom("+222"));

        // Tapping the one remaining row opens the chat, passing the Room as the Serializable
        // "room" extra.
        tap(rows, 0);
        Intent chat = shadowOf(archived).getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("+333", ((Room) chat.getSerializableExtra("room")).get_id());

        // The back key finishes the archived screen.
        archived.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(archived.isFinishing());
    }

    // ---- 3. Search chats ----

    @Test
    public void searchNarrowsChatsByContactNameAndClearingRestores() throws Exception {
        // Albert and Alice share the prefix "Al" and Bob does not. Albert's latest time puts him
        // first.
        chat("+111", "Alice", 1000);
        chat("+222", "Bob", 2000);
        chat("+333", "Albert", 3000);
        HomeActivity home = home();
        ListView chats = list(home, R.id.lvChats);
        waitForNames(chats, "Albert", "Bob", "Alice");

        // The floating search bar while CHATS is selected
        FloatingSearchView bar = (FloatingSearchView) home.findViewById(R.id.floating_search_view);
        // Focusing the floating bar is what makes its text box apply to the chats list.
        bar.setSearchFocused(true);
        EditText query = (EditText) bar.findViewById(com.arlib.floatingsearchview.R.id.search_bar_text);
        query.setText("Al");
        // Filtering keeps the newest-first order. The query can match the start of a name, and
        // clearing the query brings every chat back.
        waitForNames(chats, "Albert", "Alice");
        query.setText("");
        waitForNames(chats, "Albert", "Bob", "Alice");

        // The room list's own search box, opened from its menu
        bar.setSearchFocused(false);
        EditText box = (EditText) home.findViewById(R.id.search_room);
        // clickMenuItem returns true only when the menu item was handled. Handling action_search
        // must reveal the room list's own search box.
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_search));
        assertTrue(box.isShown());
        // Lower-case "bo" still finds "Bob", so this box matches without regard to case.
        box.setText("bo");
        waitForNames(chats, "Bob");
        box.setText("");
        waitForNames(chats, "Albert", "Bob", "Alice");
    }

    // ---- 4. Starred messages ----

    @Test
    public void starredMessagesListOldestFirstCopyDeleteThenEmptyText() throws Exception {
        chat("+111", "Alice", 1000);
        // These are saved latest first, yet the screen must list them oldest first. So "first" at
        // time 4000 lands on row 0.
        ChatMessage late = message("+111", 0, "second", 5000, true);
        ChatMessage early = message("+111", 0, "first", 4000, false);
        // Each message is starred before it is saved, so MessageDao stores the flag with it.
        for (ChatMessage m : new ChatMessage[]{late, early}) {
            m.set_isStarred(true);
            MessageDao.updateMessage(m);
        }
        Intent next = drawer(home(), 2);
        assertEquals(StarredMsgActivity.class.getName(), next.getComponent().getClassName());
        StarredMsgActivity starred = Robolectric.buildActivity(StarredMsgActivity.class, next).setup().get();
        ListView rows = list(starred, R.id.lvChat);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        TextView firstText = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.message_text);
        assertEquals("first", firstText.getText().toString());
        assertFalse(starred.findViewById(R.id.tvEmpty).isShown());

        // Row 1 is "second", and Copy puts its text on the system clipboard.
        longPress(rows, 1);
        choose("Copy");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Deleting row 0 removes "first" from the database, not only its star. Deleting the last
        // row leaves the screen on its empty text.
        longPress(rows, 0);
        choose("Delete");
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertNull(MessageDao.findMessage(early.get_id()));
        longPress(rows, 0);
        choose("Delete");
        waitFor(() -> starred.findViewById(R.id.tvEmpty).isShown());
    }

    // ---- 5. Forward a starred message to another chat ----

    @Test
    public void starredForwardOpensRoomPickerAndChatSendsItAsNewMessage() throws Exception {
        chat("+111", "Alice", 1000);
        chat("+222", "Bob", 2000);
        // A real file on disk for the image attachment of Alice's chat.
        File picture = mediaFile("+111");
        // A received type-4 message with null text. Its attachment's second argument is the file's
        // path, and its download status is set to 7.
        ChatMessage image = message("+111", 4, null, 3000, false);
        image.setAttachment(new Attachment(null, picture.getAbsolutePath(), 4));
        image.getAttachment().setDownloadStatus(7);
        image.set_isStarred(true);
        MessageDao.updateMessage(image);

        StarredMsgActivity starred = Robolectric.buildActivity(StarredMsgActivity.class).setup().get();
        ListView rows = list(starred, R.id.lvChat);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        longPress(rows, 0);
        // Forward opens the room picker rather than sending at once.
        choose("Forward");
        Intent pick = shadowOf(starred).getNextStartedActivity();
        assertEquals(ForwardMessageActivity.class.getName(), pick.getComponent().getClassName());

        ForwardMessageActivity forward = Robolectric.buildActivity(ForwardMessageActivity.class, pick).setup().get();
        ListView rooms = (ListView) forward.findViewById(R.id.list_view);
        // The picker lists Alice and Bob. Tapping row 1 (Bob) starts his chat and closes the
        // picker.
        waitForNames(rooms, "Alice", "Bob");
        tap(rooms, 1);
        Intent open = shadowOf(forward).getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(forward.isFinishing());

        // Building the chat from the picker's intent sends the message. It must reach Bob's
        // Firebase node with the same type 4.
        ActivityController<ChatMessageActivity> chat = Robolectric.buildActivity(ChatMessageActivity.class, open).setup();
        ChatMessage pushed = pushedTo("+222");
        assertEquals(Integer.valueOf(4), pushed.getMsgType());
        chat.recreate(); // turning the phone sends nothing again
        // The sleep gives a repeated send time to be stored. The content provider query by room
        // and type must then still find exactly one message.
        Thread.sleep(300);
        assertEquals(1, app.getContentResolver().query(SnatchCPHelper.Uris.chatMessageUri, null,
                "roomId = ? AND msgType = 4", new String[]{"+222"}, null).getCount());
        // The push carries this user as sender and a server URL for the attachment. The copy
        // stored locally under the pushed id belongs to Bob's room and is marked as sent by this
        // user.
        assertEquals(ME, pushed.getSenderId());
        assertNotNull(pushed.getAttachment().getServerUrl());
        ChatMessage sent = MessageDao.findMessage(pushed.get_id());
        assertEquals("+222", sent.getRoomId());
        assertTrue(sent.get_isSender());
    }

    @Test
    public void forwardedVideoIsCompressedIntoNewFileKeepingTheOriginal() throws Exception {
        chat("+222", "Bob", 2000);
        // A three-byte video file in room "+111", sent by this user as type 8, with the same path
        // given for both attachment locations and a thumbnail file path.
        File video = FileUtil.getInstance().createVideoFile("+111", app);
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[]{1, 2, 3});
        out.close();
        ChatMessage clip = message("+111", 8, null, 3000, true);
        clip.setAttachment(new Attachment(video.getAbsolutePath(), video.getAbsolutePath(), 8));
        clip.getAttachment().setThumbnail(FileUtil.getInstance().createThumbFile("+111", app).getPath());
        // The "forward" extra maps a position to a message, here a single entry at 0. A chat built
        // with "room" and "forward" extras sends it during setup, with no picker.
        HashMap<Integer, ChatMessage> forward = new HashMap<>();
        forward.put(0, clip);
        Intent open = new Intent(app, ChatMessageActivity.class).putExtra("room", RoomDao.findRoom("+222"));
        Robolectric.buildActivity(ChatMessageActivity.class, open.putExtra("forward", forward)).setup();

        ChatMessage pushed = pushedTo("+222");
        assertEquals(Integer.valueOf(8), pushed.getMsgType());
        // The original file still holds its three bytes. The stored message points at a different
        // local file, also three bytes long.
        assertEquals(3, video.length());
        File copy = new File(MessageDao.findMessage(pushed.get_id()).getAttachment().getLocalUrl());
        assertNotEquals(video, copy);
        assertEquals(3, copy.length());
    }

    @Test
    public void forwardedReceivedContactCardKeepsItsNumberAndName() throws Exception {
        chat("+222", "Bob", 2000);
        // A received type-9 card whose attachment's first field holds "5550199:Ann". After
        // forwarding to Bob, that value must come back unchanged as the pushed attachment's local
        // URL.
        ChatMessage card = message("+111", 9, null, 3000, false);
        card.setAttachment(new Attachment("5550199:Ann", null, 9));
        HashMap<Integer, ChatMessage> forward = new HashMap<>();
        forward.put(0, card);
        Intent open = new Intent(app, ChatMessageActivity.class).putExtra("room", RoomDao.findRoom("+222"));
        Robolectric.buildActivity(ChatMessageActivity.class, open.putExtra("forward", forward)).setup();
        assertEquals("5550199:Ann", pushedTo("+222").getAttachment().getLocalUrl());
    }

    // ---- 6. Invite ----

    @Test
    public void newChatButtonSharesInviteThroughDefaultSmsApp() {
        // Robolectric's shadow reports com.example.sms as the default SMS app.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        HomeActivity home = home();
        // The new-chat button must start a plain-text ACTION_SEND aimed at that package, carrying
        // the app's share_text string.
        home.findViewById(R.id.fab_new_chat).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("com.example.sms", share.getPackage());
        assertEquals(app.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
