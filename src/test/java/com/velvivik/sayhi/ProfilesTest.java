/*
 * Drives the app's profile screens under Robolectric: first-time setup, editing one's own profile,
 * viewing a friend's profile, and the home drawer's rows. Before each test, a media store provider
 * is registered that backs each image Uri with a real file, so camera and gallery answers produce
 * pictures the activities can read and upload. Helpers tap views by their visible text, grant
 * permissions, answer camera and gallery requests and read values back from the Firebase Database.
 * After each step they idle the main looper so that posted work runs before the next assertion.
 */
package com.velvivik.sayhi;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.*;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.firebase.database.*;
import com.velvivik.sayhi.activity.*;
import com.velvivik.sayhi.prefs.Prefs;
import com.velvivik.sayhi.service.ContactsSyncService;
import com.velvivik.sayhi.zdb.model.Profile;
import com.velvivik.sayhi.zdb.model.Room;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * First profile setup, my profile, a friend's profile and the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    /**
     * The signed-in phone number, set in prefs before each test; every database read made by me()
     * is under verified_contacts/ME.
     */
    private static final String ME = "+15550100";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Re-created in device() before each test, so tests read and write the same Prefs instance the
     * activities use.
     */
    private Prefs prefs;

    /**
     * The device's media store: a scan (which starting the camera with a file Uri asks for, at
     * targetSdk below 30) and an insert each give an image Uri backed by a file.
     */
    public static class MediaStoreOnDevice extends ContentProvider {
        /**
         * Counts handed-out rows; it supplies the id of each new Uri, so the first Uri ends in 1.
         */
        private int rows;

        /**
         * Makes the next image Uri and registers input and output stream suppliers on it over the
         * given file. Anything written through the resolver to that Uri lands in the file, and
         * reads return its bytes.
         */
        private Uri row(File file) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ++rows);
            ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
            resolver.registerInputStreamSupplier(uri, () -> unchecked(() -> new FileInputStream(file)));
            resolver.registerOutputStreamSupplier(uri, () -> unchecked(() -> new FileOutputStream(file)));
            return uri;
        }

        /**
         * The Bundle argument's second parameter is taken as a file path, and the new Uri goes
         * back under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, row(new File(path)));
            return out;
        }
        /**
         * The name uses rows before row() increments it, so the first insert is backed by cache
         * file media0 and returns Uri id 1.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return row(new File(getContext().getCacheDir(), "media" + rows)); }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void device() {
        // Registered under the MediaStore authority, so the app's MediaStore inserts and calls
        // reach MediaStoreOnDevice.
        Robolectric.setupContentProvider(MediaStoreOnDevice.class, MediaStore.AUTHORITY);
        // Reports external storage as mounted, so storage-dependent picture paths in the
        // activities are not skipped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs = Prefs.init(app);
        prefs.setPhoneNumber(ME);
    }

    private static <T> T unchecked(Callable<T> c) {
        // Wraps checked exceptions so that stream-opening code fits the supplier lambdas in row().
        try { return c.call(); } catch (Exception e) { throw new RuntimeException(e); }
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 300 ms, including delayed posts such as
        // dialog and toast work.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper until cond holds (background uploads), at most 5 s. */
    private static void waitFor(Callable<Boolean> cond) throws Exception {
        // There are up to 500 rounds, each idling the looper and sleeping 10 ms of real time so
        // that background threads can progress.
        for (int i = 0; i < 500 && !cond.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        // Re-checks once more so that a timeout fails the test instead of continuing silently.
        assertTrue(cond.call());
    }

    /** The string at verified_contacts/ME + child in the Database stand-in, or null. */
    private static String me(String child) {
        // A one-slot array lets the anonymous listener hand its value out; it stays null if the
        // listener never fires or the node is absent.
        final String[] out = new String[1];
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("verified_contacts/" + ME + child);
        ValueEventListener l = new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { out[0] = s.getValue(String.class); }
            @Override public void onCancelled(DatabaseError e) { }
        };
        // The listener is attached, the looper is idled so the snapshot is delivered, and then the
        // listener is removed so later writes cannot change the result. With an empty child, it
        // reads the whole ME node to check that nothing was written.
        ref.addValueEventListener(l);
        idle();
        ref.removeEventListener(l);
        return out[0];
    }

    private static View find(View root, String text) {
        // A depth-first, pre-order search that returns the first TextView whose whole text equals
        // text exactly, or null when no view matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** Taps the row of the latest dialog that shows text. */
    private static void choose(String text) {
        // Searches only the latest dialog's window, so it must be called right after the dialog
        // that lists the options is shown.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        idle();
    }

    /** Sets the device's network; null is offline. */
    private void network(NetworkInfo network) {
        // Passing the value saved earlier from getActiveNetworkInfo restores the online state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** The user allows what the activity asked for. */
    private void allow(Activity a, int requestCode) {
        PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        // Only the low 16 bits are compared, because the support library packs extra bits into the
        // upper half of request codes that fragments start.
        assertEquals(requestCode, req.requestCode & 0xffff);
        shadowOf(app).grantPermissions(req.requestedPermissions);
        // The all-zero result array means every permission is granted, since PERMISSION_GRANTED is
        // 0; the activity then goes on to start the camera or gallery.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
        idle();
    }

    private static void jpeg(OutputStream out) throws Exception {
        // Writes a small 16 by 12 JPEG at quality 90 and closes the stream, so the backing file is
        // complete before the result is delivered.
        Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The camera writes a JPEG to the EXTRA_OUTPUT it was given and reports RESULT_OK. */
    private void answerCamera(Activity a) throws Exception {
        IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(41, cam.requestCode & 0xffff);
        // Writing through the resolver to the EXTRA_OUTPUT Uri reaches the file that
        // MediaStoreOnDevice registered for it.
        jpeg(app.getContentResolver().openOutputStream((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // The result carries no data intent, as with a camera that was handed an output Uri, so
        // the activity must read the picture from the Uri it chose.
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** The gallery hands back a file Uri of a picked JPEG. */
    private void answerGallery(Activity a) throws Exception {
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9234, pick.requestCode & 0xffff);
        File picked = new File(app.getCacheDir(), "picked.jpg");
        jpeg(new FileOutputStream(picked));
        // Unlike the camera, the picked picture comes back as a file Uri in the result's data.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
    }

    private static String nextStarted(Activity a) {
        // Idles first, because some screens start the next activity from posted work.
        idle();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** verified_contacts/ME/image is the stored upload, also in prefs. */
    private void assertUploadedPicture() {
        String image = me("/image");
        assertTrue(new File(Uri.parse(image).getPath()).isFile());
        assertEquals(image, prefs.getProfilePicServer());
    }

    // ---- 1. First profile setup ----

    @Test
    public void firstSetupWithGalleryThenCameraPictureUploadsItAndOpensHome() throws Exception {
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Starting setup with no sync service running makes ProfileActivity start
        // ContactsSyncService.
        assertEquals(ContactsSyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        a.findViewById(R.id.iv_capture_img).performClick();
        choose("Choose from gallery");
        allow(a, 0);
        answerGallery(a);
        String picked = prefs.getProfilePicLocal();
        assertTrue(new File(picked).isFile());
        a.findViewById(R.id.iv_capture_img).performClick();
        choose("Take photo");
        // Permission request code 2 is for the camera and 0 is for the gallery; the camera result
        // code is then checked as 41.
        allow(a, 2);
        answerCamera(a);
        assertTrue(new File(prefs.getProfilePicLocal()).isFile());
        // The camera picture replaces the gallery one as the local picture, rather than both being
        // kept.
        assertNotEquals(picked, prefs.getProfilePicLocal());

        // The spaces around the name are trimmed before saving: " Ann " is stored as "Ann".
        type(a, R.id.editText_name, " Ann ");
        type(a, R.id.editText_status, "Hi there");
        a.findViewById(R.id.button_go).performClick();
        // The picture upload runs in the background, so the test waits until the activity finishes
        // after saving.
        waitFor(a::isFinishing);
        assertEquals("Ann", me("/name"));
        assertEquals("Hi there", me("/status"));
        assertEquals("Ann", prefs.getUserName());
        assertEquals("Hi there", prefs.getUserStatus());
        assertUploadedPicture();
        assertTrue(Prefs.isFlowComplete());
        assertEquals(HomeActivity.class.getName(), nextStarted(a));
    }

    @Test
    public void firstSetupRefusesBackEmptyNameAndOfflineThenNameOnlyOpensHome() {
        ActivityManager.RunningServiceInfo sync = new ActivityManager.RunningServiceInfo();
        sync.service = new ComponentName(app, ContactsSyncService.class);
        // Listing ContactsSyncService as already running makes ProfileActivity skip starting it,
        // so no service start is recorded.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(sync));
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertNull(shadowOf(app).getNextStartedService());

        a.onBackPressed();
        idle();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Please complete profile first."));
        a.findViewById(R.id.button_go).performClick();
        idle();
        assertNotNull(find(a.getWindow().getDecorView(), "Enter your name."));
        type(a, R.id.editText_name, "Ann");
        // Saves the current network so it can be restored after the offline attempt.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network(null);
        a.findViewById(R.id.button_go).performClick();
        idle();
        assertNotNull(find(a.getWindow().getDecorView(), "No Internet connection."));
        // An empty child reads all of ME's node; null shows that the offline tap wrote nothing.
        assertNull(me(""));
        assertFalse(a.isFinishing());

        network(online);
        // With no picture chosen, the save ends at once without a background wait, so finishing is
        // asserted straight after the click.
        a.findViewById(R.id.button_go).performClick();
        assertEquals("Ann", me("/name"));
        assertNull(me("/status"));
        assertTrue(Prefs.isFlowComplete());
        assertTrue(a.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted(a));
    }

    @Test
    public void firstSetupPictureUploadFailureDismissesProgressAndStays() throws Exception {
        // Points the storage directory property at a plain temporary file rather than a folder,
        // and the test expects the picture upload to fail with "Picture upload failed.".
        System.setProperty("sayhi.storageDir", File.createTempFile("not-a-folder", null).getPath());
        try {
            ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            a.findViewById(R.id.iv_capture_img).performClick();
            choose("Choose from gallery");
            allow(a, 0);
            answerGallery(a);
            type(a, R.id.editText_name, "Ann");
            a.findViewById(R.id.button_go).performClick();
            // Captured right after the tap, while the progress dialog is the latest dialog.
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
            assertNotNull(find(a.getWindow().getDecorView(), "Picture upload failed."));
            // The name is still saved, but the flow is not marked complete and the screen stays
            // open.
            assertEquals("Ann", me("/name"));
            assertFalse(Prefs.isFlowComplete());
            assertFalse(a.isFinishing());
        } finally {
            // Cleared in finally so that later tests use the normal storage directory.
            System.clearProperty("sayhi.storageDir");
        }
    }

    // ---- 2. My profile, 4. the drawer ----

    private HomeActivity home() {
        // Filling in name, status and the completed flow lets HomeActivity open directly without
        // going back to first setup.
        prefs.setUserName("Ann");
        prefs.setUserStatus("Busy");
        prefs.setFlowComplete(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle();
        return home;
    }

    private static View row(HomeActivity home, int position) {
        idle();
        // Returns the visible child at that index, which matches the adapter position only while
        // the list is not scrolled, as with these first rows.
        return ((ListView) home.findViewById(R.id.navigation_list)).getChildAt(position);
    }

    private static void tapRow(HomeActivity home, int position) {
        ListView list = (ListView) home.findViewById(R.id.navigation_list);
        list.performItemClick(row(home, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    private static int menuIcon(Activity a) {
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        // Reports the drawable resource the edit item's icon was created from, which tells the
        // edit state from the done state.
        return shadowOf(toolbar.getMenu().findItem(R.id.menu_edit_profile).getIcon()).getCreatedFromResId();
    }

    /**
     * Kept so the profile screen's result can later be delivered back to home with the same
     * request.
     */
    private IntentForResult profileRequest;

    /** Taps the drawer's header row and starts the profile screen it asks for. */
    private UsersProfileActivity openMyProfile(HomeActivity home) {
        tapRow(home, 0);
        profileRequest = shadowOf(home).getNextStartedActivityForResult();
        // The header row asks for a result with code 1000 and fragment 1; a friend's profile
        // opened from a chat uses fragment 2.
        assertEquals(1000, profileRequest.requestCode);
        assertEquals(1, profileRequest.intent.getIntExtra("fragment", 0));
        UsersProfileActivity p = Robolectric.buildActivity(UsersProfileActivity.class, profileRequest.intent).setup().get();
        idle();
        return p;
    }

    @Test
    public void myProfileEditedWithGalleryPictureIsSavedAndShownInDrawer() throws Exception {
        HomeActivity home = home();
        UsersProfileActivity p = openMyProfile(home);
        View name = p.findViewById(R.id.tv_user_name);
        assertEquals("Ann", text(p, R.id.tv_user_name));
        assertEquals("Busy", text(p, R.id.edt_status));
        assertFalse(name.isEnabled());
        assertEquals(R.drawable.ic_edit_profile, menuIcon(p));

        // The first tap enters edit mode, which enables the name field and switches the icon; a
        // second tap saves.
        assertTrue(shadowOf(p).clickMenuItem(R.id.menu_edit_profile));
        assertTrue(name.isEnabled());
        assertEquals(R.drawable.ic_done, menuIcon(p));
        p.findViewById(R.id.iv_capture_img).performClick();
        choose("Select image source");
        allow(p, 0);
        answerGallery(p);
        assertEquals(View.VISIBLE, p.findViewById(R.id.tv_discard).getVisibility());

        type(p, R.id.tv_user_name, "Annie");
        type(p, R.id.edt_status, "Free");
        shadowOf(p).clickMenuItem(R.id.menu_edit_profile);
        // Local picture path cleared is the sign that the background upload has finished.
        waitFor(() -> prefs.getProfilePicLocal() == null);
        assertEquals("Annie", me("/name"));
        assertEquals("Free", me("/status"));
        assertEquals("Annie", prefs.getUserName());
        assertEquals("Free", prefs.getUserStatus());
        assertUploadedPicture();
        assertFalse(name.isEnabled());
        assertEquals(R.drawable.ic_edit_profile, menuIcon(p));

        p.onBackPressed();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // Delivering the profile screen's result to home makes the header row show the new name.
        shadowOf(home).receiveResult(profileRequest.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals("Annie", text(row(home, 0), R.id.name));
    }

    @Test
    public void myProfileRefusesShortNameAndOfflineSaveDiscardsCameraPictureAndUpReturnsOk() throws Exception {
        UsersProfileActivity p = openMyProfile(home());
        shadowOf(p).clickMenuItem(R.id.menu_edit_profile);
        // "Al" has two characters, which the save rejects as too short, and the screen stays in
        // edit mode.
        type(p, R.id.tv_user_name, "Al");
        shadowOf(p).clickMenuItem(R.id.menu_edit_profile);
        assertEquals("Username is too short.", ((EditText) p.findViewById(R.id.tv_user_name)).getError().toString());
        assertTrue(p.findViewById(R.id.tv_user_name).isEnabled());

        p.findViewById(R.id.iv_capture_img).performClick();
        choose("Camera");
        allow(p, 2);
        answerCamera(p);
        assertTrue(new File(prefs.getProfilePicLocal()).isFile());
        assertEquals(View.VISIBLE, p.findViewById(R.id.tv_discard).getVisibility());
        // Discarding clears the local picture in prefs and hides the discard link again.
        p.findViewById(R.id.tv_discard).performClick();
        assertNull(prefs.getProfilePicLocal());
        assertEquals(View.GONE, p.findViewById(R.id.tv_discard).getVisibility());

        type(p, R.id.tv_user_name, "Alan");
        network(null);
        shadowOf(p).clickMenuItem(R.id.menu_edit_profile);
        idle();
        // Offline save shows a toast rather than a field error, stays in edit mode and writes
        // nothing.
        assertEquals("No Internet connection.", ShadowToast.getTextOfLatestToast());
        assertTrue(p.findViewById(R.id.tv_user_name).isEnabled());
        assertNull(me(""));

        // The Up button finishes with RESULT_OK even though nothing was saved.
        assertTrue(shadowOf(p).clickMenuItem(android.R.id.home));
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
    }

    @Test
    public void drawerRowsOpenArchiveStarredSyncAndSettings() {
        HomeActivity home = home();
        assertEquals("Ann", text(row(home, 0), R.id.name));
        tapRow(home, 1);
        assertEquals(ArchivedChatsActivity.class.getName(), nextStarted(home));
        tapRow(home, 2);
        assertEquals(StarredMsgActivity.class.getName(), nextStarted(home));
        while (shadowOf(app).getNextStartedService() != null) ;
        tapRow(home, 3);
        assertEquals(ContactsSyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("Settings", text(row(home, 4), R.id.title));
        ListView rows = (ListView) home.findViewById(R.id.navigation_list);
        // The adapter items are plain strings, with the header at position 0 and titles from
        // position 1.
        assertEquals("Archived chats", rows.getItemAtPosition(1));
        assertEquals("Settings", rows.getItemAtPosition(4));
        tapRow(home, 4);
        assertEquals(SettingsActivity.class.getName(), nextStarted(home));

        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        ListView entries = (ListView) s.findViewById(R.id.lvItemSettings);
        // The settings list shows exactly four entries, each checked by its visible text.
        assertEquals(4, entries.getChildCount());
        for (String entry : new String[]{"Help & Feedback", "Terms & conditions", "About us", "Rate our App"})
            assertNotNull(find(entries, entry));
    }

    // ---- 3. A friend's profile ----

    @Test
    public void friendProfileFromChatHeaderShowsNameStatusOrNoStatus() {
        Profile bob = new Profile();
        bob.setName("Bob");
        bob.setNumber("+15550200");
        bob.setStatus("Hello");
        bob.setImage("file:///nowhere/bob.jpg");
        // Bob is written under his own number, where the chat header and profile screen look him
        // up.
        FirebaseDatabase.getInstance().getReference("verified_contacts/+15550200").setValue(bob);
        Room room = new Room();
        room._id = "+15550200";
        Intent open = new Intent(app, ChatMessageActivity.class).putExtra("room", room);
        ChatMessageActivity chat = Robolectric.buildActivity(ChatMessageActivity.class, open).setup().get();
        idle();
        chat.findViewById(R.id.rl_friend_profile).performClick();
        // Peeks without consuming, so nextStarted can still take the same intent and check its
        // target.
        Intent profile = shadowOf(chat).peekNextStartedActivity();
        assertEquals(UsersProfileActivity.class.getName(), nextStarted(chat));
        assertEquals(2, profile.getIntExtra("fragment", 0));
        UsersProfileActivity p = Robolectric.buildActivity(UsersProfileActivity.class, profile).setup().get();
        assertEquals("Bob", text(p, R.id.tv_user_name));
        assertEquals("Hello", text(p, R.id.edt_status));

        bob.set_id(bob.getNumber());
        bob.setStatus(null);
        prefs.setFriendProfile(bob);
        // Rebuilt from the same intent once prefs hold Bob with no status; the screen shows the
        // "No status" placeholder.
        p = Robolectric.buildActivity(UsersProfileActivity.class, profile).setup().get();
        assertEquals("No status", text(p, R.id.edt_status));
    }
}
