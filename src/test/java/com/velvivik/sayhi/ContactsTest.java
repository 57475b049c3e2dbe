/*
 * Drives contact sync and the contacts tab under Robolectric, against a fake device contacts book
 * and Firebase profiles written to "verified_contacts/<number>". Each test seeds data first,
 * either as device rows through DeviceContacts and register or as stored contacts through
 * saveContact. It then starts the sync service or opens HomeActivity and polls with waitFor until
 * the database, broadcasts or list reach the expected state. waitFor idles the main looper between
 * polls, so callbacks posted from other threads reach the UI. setUp stores the country code, the
 * user's own number and a completed flow in Prefs before every test; sync results depend on the
 * first two. runStartedSync only works after the code under test has sent a start Intent for
 * ContactsSyncService.
 */
package com.velvivik.sayhi;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.firebase.database.FirebaseDatabase;
import com.velvivik.sayhi.activity.ChatMessageActivity;
import com.velvivik.sayhi.activity.HomeActivity;
import com.velvivik.sayhi.activity.ProfileActivity;
import com.velvivik.sayhi.prefs.Prefs;
import com.velvivik.sayhi.service.ContactsSyncService;
import com.velvivik.sayhi.zBroadcast.BroadCastManager;
import com.velvivik.sayhi.zdb.dao.LocalContactDao;
import com.velvivik.sayhi.zdb.dao.MessageDao;
import com.velvivik.sayhi.zdb.dao.ProfileDao;
import com.velvivik.sayhi.zdb.model.ChatMessage;
import com.velvivik.sayhi.zdb.model.LocalContact;
import com.velvivik.sayhi.zdb.model.Profile;
import com.velvivik.sayhi.zdb.model.Room;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contact sync, the contacts tab and its search. The device's contacts come from a
 * provider for the contacts authority that holds rows the test made.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * The user's own number; with country code +44 the device entry "07000 111" normalises to
     * exactly this, and the first sync test expects that entry to be left out.
     */
    private static final String ME = "+447000111";
    private Application app;
    private Prefs prefs;

    /** The device's contacts book: answers the two queries ContactFetcher makes. */
    private static class DeviceContacts extends ContentProvider {
        /**
         * Row data for the two cursors: people rows are {id, name} with ids counted from 1 in
         * insertion order, and phone rows are {number, type, contact id}.
         */
        final List<Object[]> people = new ArrayList<>(), phones = new ArrayList<>();

        /**
         * The phone row points at the person just added, since people.size() is that person's id
         * after the add; a null number adds a contact with no phone row. Returns this so calls
         * chain.
         */
        DeviceContacts add(String name, String number) {
            people.add(new Object[]{people.size() + 1, name});
            if (number != null) phones.add(new Object[]{number, Phone.TYPE_MOBILE, people.size()});
            return this;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            // Any URI other than the phone URI gets the people columns; projection, selection and
            // sort order are ignored, so every query returns all rows in insertion order.
            boolean isPhones = uri.equals(Phone.CONTENT_URI);
            MatrixCursor cursor = new MatrixCursor(isPhones
                    ? new String[]{Phone.NUMBER, Phone.TYPE, Phone.CONTACT_ID}
                    : new String[]{Contacts._ID, Contacts.DISPLAY_NAME});
            for (Object[] row : isPhones ? phones : people) cursor.addRow(row);
            return cursor;
        }

        /**
         * The remaining methods are required by ContentProvider; writes do nothing and report no
         * change.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Prefs.init must run before any app code reads Prefs; the +44 set next is what local
        // numbers are prefixed with, so "0123 45" is expected to become "+4412345".
        prefs = Prefs.init(app);
        prefs.setCountryCode("+44");
        prefs.setPhoneNumber(ME);
        prefs.setFlowComplete(true);
    }

    /**
     * Polls every 10 ms for up to 5 seconds of wall time, running pending main-looper work between
     * polls; once the deadline passes it fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void device(DeviceContacts book) {
        // Registers the fake under the contacts authority, so content resolver queries for device
        // contacts and phones are answered by DeviceContacts.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", book);
    }

    /**
     * A profile under "verified_contacts/<number>", with id and number both set to the number, is
     * what marks a device contact as registered in these tests.
     */
    private static void register(String number, String name) {
        Profile profile = new Profile();
        profile.set_id(number);
        profile.setNumber(number);
        profile.setName(name);
        FirebaseDatabase.getInstance().getReference("verified_contacts/" + number).setValue(profile);
    }

    /** Runs the sync service from the start Intent the app sent, until it stops itself. */
    private ContactsSyncService runStartedSync() throws Exception {
        Intent started;
        do {
            // Skips services started before the sync service; if no sync start Intent was queued,
            // getNextStartedService returns null and this loop throws instead of waiting.
            started = shadowOf(app).getNextStartedService();
        } while (!ContactsSyncService.class.getName().equals(started.getComponent().getClassName()));
        // Builds the service with the Intent the app sent and delivers one start command with
        // start id 1; the wait then polls until the service calls stopSelf.
        final ContactsSyncService service = Robolectric.buildService(ContactsSyncService.class, started)
                .create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    /** The progress broadcasts sent, as "total/current". */
    private List<String> progress() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Matching on the suffix makes the package prefix of the action irrelevant; a missing
            // extra prints as -1, so total 3 with current 1 reads "3/1".
            if (i.getAction().endsWith("ACTION_CONTACTS_SYNC_STATUS"))
                out.add(i.getIntExtra("totalCount", -1) + "/" + i.getIntExtra("currentCount", -1));
        }
        return out;
    }

    private static String describe(List<LocalContact> contacts) {
        // One entry per contact as "name phone id profileName;", with "-" for no profile, so one
        // string compares order, normalised number, id and registration together.
        StringBuilder out = new StringBuilder();
        for (LocalContact c : contacts)
            out.append(c.getName()).append(' ').append(c.getPhone()).append(' ').append(c.get_id())
                    .append(c.get_profile() == null ? " -" : " " + c.get_profile().getName()).append(';');
        return out.toString();
    }

    private HomeActivity openContactsTab() {
        // setup runs create, start and resume; selecting tab 1 and idling lets the tab switch
        // finish before the contacts list is read.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static String names(ListView list) {
        StringBuilder out = new StringBuilder();
        // Inflates every row fresh from the adapter and joins the mTvName texts with commas, so
        // the result is what the adapter would show, in adapter order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(((TextView) row.findViewById(R.id.mTvName)).getText()).append(i + 1 < list.getAdapter().getCount() ? "," : "");
        }
        return out.toString();
    }

    private static void waitForNames(final ListView list, final String expected) throws Exception {
        // When waitFor times out, its AssertionError is replaced by assertEquals, so the failure
        // shows expected and actual names rather than "timed out".
        try {
            waitFor(() -> list.getAdapter().getCount() > 0 && expected.equals(names(list)));
        } catch (AssertionError timedOut) {
            assertEquals(expected, names(list));
        }
    }

    private static void saveContact(String name, String number, boolean registered) {
        // Stores a contact directly, bypassing the sync: the id is the number, and a profile with
        // the same id is attached only when registered is true.
        LocalContact contact = new LocalContact(name, number, null);
        contact.set_id(number);
        if (registered) {
            Profile profile = new Profile();
            profile.set_id(number);
            profile.setName(name);
            contact.set_profile(profile);
        }
        LocalContactDao.updateContact(contact);
    }

    @Test
    public void findFriendsSyncsDeviceContactsAndStoresRegisteredProfiles() throws Exception {
        // Mixed formats: "+1 (555) 010" keeps its own code and loses punctuation, local numbers
        // get +44 in place of the leading zero, "Me" normalises to ME, and "Nobody" has no phone.
        DeviceContacts book = new DeviceContacts().add("Zed", "+1 (555) 010").add("Amy", "0123 45").add("Bob", "98-76")
                .add("Me", "07000 111").add("Nobody", null);
        // Contact 5 is Nobody; this null-number phone row must be skipped without stopping the
        // sync.
        book.phones.add(new Object[]{null, Phone.TYPE_HOME, 5}); // a phone row without a number
        device(book);
        register("+1555010", "Zed Z");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawer = (ListView) home.findViewById(R.id.navigation_list);
        drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 0);
        // Advances the main looper clock by 300 ms, so delayed work posted by the drawer click
        // runs and the sync start Intent is queued before runStartedSync looks for it.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        runStartedSync();

        // Three contacts sorted by name with ids equal to normalised numbers and only Zed holding
        // a profile; "3/0, 3/1, 3/2" is one broadcast per stored contact, current counting from 0.
        assertEquals("Amy +4412345 +4412345 -;Bob +449876 +449876 -;Zed +1555010 +1555010 Zed Z;",
                describe(LocalContactDao.loadAllContacts()));
        assertEquals("Zed Z", ProfileDao.findProfile("+1555010").getName());
        assertNull(ProfileDao.findProfile("+4412345"));
        assertEquals("[3/0, 3/1, 3/2]", progress().toString());
    }

    @Test
    public void profileSetupStartsSyncThatResumesFromSavedPositions() throws Exception {
        // Device order is Cat, Ann, Ben, while stored contacts come back sorted by name: Ann, Ben,
        // Cat.
        device(new DeviceContacts().add("Cat", "+333").add("Ann", "+111").add("Ben", "+222"));
        register("+111", "Ann");
        register("+222", "Ben");
        register("+333", "Cat");
        // a run that stopped after storing Ann and after looking up the first local contact
        prefs.setLocalContactHiCount(1);
        prefs.setContactHiCount(1);

        // Creating ProfileActivity is what queues the sync start Intent in this test.
        Robolectric.buildActivity(ProfileActivity.class).setup();
        runStartedSync();

        // The local phase resumes at index 1 and skips Ann; the lookup phase also resumes at index
        // 1 and skips Ben, so only Cat gets a profile although all three are registered.
        assertEquals("Ben +222 +222 -;Cat +333 +333 Cat;", describe(LocalContactDao.loadAllContacts()));
        // One broadcast: total 2 for the two stored contacts, current 1 because the lookup began
        // at the saved position.
        assertEquals("[2/1]", progress().toString());
        // Both positions are reset to -1 once the run completes, so the next run starts from the
        // beginning.
        assertEquals(-1, prefs.getLocalContactHiCount());
        assertEquals(-1, prefs.getContactHiCount());
    }

    @Test
    public void contactsTabListsRegisteredFirstShowsProgressOpensChatAndInvites() throws Exception {
        // Saved out of order with mixed case; the expected list puts registered contacts first
        // (bob, Zoe), then the rest, each group ordered ignoring case, and dan, who has no phone,
        // last.
        saveContact("carl", "+4", false);
        saveContact("Zoe", "+2", true);
        saveContact("Amy", "+3", false);
        saveContact("bob", "+1", true);
        LocalContact dan = new LocalContact("dan", null, null); // no phone number
        dan.set_id("dan");
        LocalContactDao.updateContact(dan);
        HomeActivity home = openContactsTab();
        ListView list = (ListView) home.findViewById(R.id.rv_contact_list);
        waitForNames(list, "bob,Zoe,Amy,carl,dan");

        TextView status = (TextView) home.findViewById(R.id.tv_contact_status);
        // Arguments are total then current: 33 of 50 shows 66%, and 48 of 50 hides the label.
        BroadCastManager.getInstance().sendContactsSyncStatus(50, 33);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("Finding friends : 66% complete", status.getText().toString());
        BroadCastManager.getInstance().sendContactsSyncStatus(50, 48);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, status.getVisibility());

        // a registered row opens its chat room; it has no Invite
        View bob = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, bob.findViewById(R.id.tv_invite).getVisibility());
        list.performItemClick(bob, 0, 0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), chat.getComponent().getClassName());
        // The room's id is the contact's id, "+1" for bob.
        assertEquals("+1", ((Room) chat.getSerializableExtra("room")).get_id());

        // an unregistered row invites through the SMS app
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        View amy = list.getAdapter().getView(2, null, list);
        list.performItemClick(amy, 2, 0);
        // Clicking an unregistered row starts nothing; only its Invite view starts an activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        amy.findViewById(R.id.tv_invite).performClick();
        Intent invite = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        // The invite is sent to the default SMS package set above, carrying the number in
        // "address" and the invite_text string as its body.
        assertEquals("com.example.sms", invite.getPackage());
        assertEquals("+3", invite.getStringExtra("address"));
        assertEquals(home.getString(R.string.invite_text), invite.getStringExtra(Intent.EXTRA_TEXT));

        // Amy's row, recycled for dan, shows no number
        list.getAdapter().getView(4, amy, list);
        assertEquals("", ((TextView) amy.findViewById(R.id.mTvPhone)).getText().toString());
    }

    @Test
    public void chatListDrawsLetterTilesForAnEmptyNameAndOneEndingInASpace() throws Exception {
        // Names "" and "Ann " give ids "+0" and "+4" and message times 1000 and 1004, so each room
        // gets one received message.
        for (String name : new String[]{"", "Ann "}) {
            String id = "+" + name.length();
            Profile profile = new Profile();
            profile.set_id(id);
            profile.setNumber(id);
            profile.setName(name);
            ProfileDao.updateProfile(profile);
            ChatMessage m = new ChatMessage();
            m.set_id("m" + id);
            m.setRoomId(id);
            m.setMsgType(0);
            m.setMsg("hi");
            m.setTime(1000L + name.length());
            m.set_isSender(false);
            MessageDao.updateMessage(m);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ListView chats = (ListView) home.findViewById(R.id.lvChats);
        waitFor(() -> chats.getAdapter().getCount() == 2);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 2; i++)
            shown.append(((TextView) chats.getAdapter().getView(i, null, chats).findViewById(R.id.tv_name)).getText()).append(';');
        // The newer message (time 1004) puts Ann's room first; the empty name is shown as the room
        // id "+0".
        assertEquals("Ann ;+0;", shown.toString());
    }

    @Test
    public void searchNarrowsContactsAndClearingOrSwitchingTabsRestores() throws Exception {
        saveContact("Alice", "+1", false);
        saveContact("Bob", "+2", false);
        saveContact("Carol", "+3", false);
        saveContact("Dave", "+4", false);
        HomeActivity home = openContactsTab();
        ListView list = (ListView) home.findViewById(R.id.rv_contact_list);
        waitForNames(list, "Alice,Bob,Carol,Dave");

        FloatingSearchView search = (FloatingSearchView) home.findViewById(R.id.floating_search_view);
        search.setSearchFocused(true);
        // "o" keeps only names containing that letter: Bob and Carol.
        search.setSearchText("o");
        waitForNames(list, "Bob,Carol");
        // a contact stored meanwhile (a sync) does not bring the whole list back over the results
        saveContact("Eve", "+5", false);
        // Advances the looper clock, then waits real time and idles again, so any list reload
        // triggered by the new contact has a chance to reach the list before the check.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bob,Carol", names(list));

        search.setSearchText("");
        // Clearing the query restores the full list, now including Eve, who was stored during the
        // search.
        waitForNames(list, "Alice,Bob,Carol,Dave,Eve");

        search.setSearchText("ve");
        waitForNames(list, "Dave,Eve");
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(0).select();
        // Switching tabs while a query is active also restores the full, unfiltered list.
        waitForNames(list, "Alice,Bob,Carol,Dave,Eve");
    }
}
