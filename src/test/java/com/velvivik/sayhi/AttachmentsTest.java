/*
 * Drives ChatMessageActivity under Robolectric through images, video, audio, locations, contacts
 * and documents, both sent and received. Setup points sayhi.storageDir at a temp folder and the
 * static map URL at a local HTTP server. It also seeds user 111, friend 222 and their room, starts
 * ChatService and opens the chat. A Firebase listener on messages/222/111 collects the messages
 * that reach the friend into sent. Received media is put into served by path and pushed by
 * friendSends. Helpers idle the main looper and poll until the message list shows the expected row
 * or state.
 */
package com.velvivik.sayhi;

import android.Manifest.permission;
import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.provider.*;
import android.view.*;
import android.widget.*;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.firebase.database.*;
import com.sun.net.httpserver.HttpServer;
import com.velvivik.sayhi.activity.ChatMessageActivity;
import com.velvivik.sayhi.adapter.BaseMessageAdapter;
import com.velvivik.sayhi.prefs.Prefs;
import com.velvivik.sayhi.util.*;
import com.velvivik.sayhi.zchat.ChatService;
import com.velvivik.sayhi.zdb.dao.*;
import com.velvivik.sayhi.zdb.model.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import javax.imageio.ImageIO;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.*;

/** Attachments in the chat with 222: sent from the attach menu, received from the friend. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {

    private ActivityController<ChatMessageActivity> controller;
    private ChatMessageActivity chat;
    private File dir;
    private HttpServer server;
    /**
     * Bodies the local server answers with, keyed by request path; any other path gets a 404 with
     * no body.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    /**
     * Each request URI with its query, in order of arrival; the location tests compare the map
     * requests against it.
     */
    private final List<String> requested = new ArrayList<>();
    private final List<ChatMessage> sent = new ArrayList<>(); // pushed to the friend, not acks
    /**
     * Counter behind friendSends ids: the first is Hi2221 and the second Hi2222, which the failure
     * tests look up through MessageDao.
     */
    private int friendIds;

    @Before
    public void openChat() throws Exception {
        dir = Files.createTempDirectory("attach").toFile();
        System.setProperty("sayhi.storageDir", new File(dir, "storage").getPath());
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().toString());
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer there is no response body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("sayhi.staticMapUrl", url("/map?lat=%s&lng=%s"));
        // The user is 111 and the friend 222; the room id is the friend's id, so the chat opened
        // below is with 222.
        Prefs.getInstance().setPhoneNumber("111");
        Profile friend = new Profile();
        friend._id = friend.number = "222";
        ProfileDao.updateProfile(friend);
        Room room = new Room();
        room._id = "222";
        RoomDao.insertRoom(room);
        // Granted up front so the pickers start at once; the image test denies CAMERA to go
        // through the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.CAMERA, permission.RECORD_AUDIO, permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE);
        // Both authorities are answered by SystemProvider, so a contact pick reads Sam's row and a
        // scan call returns a file Uri.
        Robolectric.buildContentProvider(SystemProvider.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(SystemProvider.class).create(MediaStore.AUTHORITY);
        // Every source reports 3000 ms, so the shadow MediaPlayer can prepare and play any audio
        // the tests use.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
        FirebaseDatabase.getInstance().getReference("messages/222/111").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    ChatMessage m = child.getValue(ChatMessage.class);
                    // Messages without an attachment are skipped. A message seen again on a later
                    // data change is not added twice, so sent keeps the order in which messages
                    // first arrived.
                    if (m.attachment != null && sent.stream().noneMatch(x -> x._id.equals(m._id))) sent.add(m);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // setup() takes the activity through create, start and resume, with the room as extra.
        controller = Robolectric.buildActivity(ChatMessageActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ChatMessageActivity.class).putExtra("room", room)).setup();
        chat = controller.get();
        idle();
    }

    @After
    public void close() {
        // Stops at once; the properties are cleared so that a test which changed them leaves
        // nothing behind.
        server.stop(0);
        System.clearProperty("sayhi.storageDir");
        System.clearProperty("sayhi.staticMapUrl");
    }

    /** The contacts a contact pick reads, and the media scanner asked for a camera's file Uri. */
    public static class SystemProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets this one row, whatever its Uri, projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{"data1", "display_name"});
            cursor.addRow(new Object[]{"5550100", "Sam"});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            // arg is taken as a file path and returned as a file: Uri under EXTRA_STREAM.
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Robolectric's legacy decoder lacks SDK 35's file-descriptor entry, used for file: Uris. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
            // Reads the descriptor as a stream through the decoder's input-stream entry, with a
            // 4096-byte buffer.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], src);
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 5 s, idling the main looper before each check so work posted
        // from background threads can run.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.call()) return;
        }
        fail("timed out");
    }

    private Attachment waitSent(int count, int type) throws Exception {
        waitFor(() -> sent.size() >= count);
        // count is 1-based: waitSent(2, 1) checks the type of the second message that reached the
        // friend.
        assertEquals(type, (int) sent.get(count - 1).getMsgType());
        return sent.get(count - 1).getAttachment();
    }

    /** Opens the attach menu, taps an action and, unless 0, a choice of the picker dialog. */
    private void attach(int action, int choice) {
        shadowOf(chat).clickMenuItem(R.id.action_attachment);
        chat.findViewById(action).performClick();
        idle();
        // A choice of 0 is for actions without a picker dialog, such as location, contact and
        // file.
        if (choice != 0) tap(ShadowDialog.getLatestDialog(), choice);
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private int answer(Intent data) {
        // Answers the next activity started for a result with RESULT_OK and data, and returns its
        // request code so the tests can assert it.
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle();
        return request.requestCode;
    }

    private Intent file(String name, byte[] bytes) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return new Intent().setData(Uri.fromFile(file));
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A black 64x48 image encoded by ImageIO, giving real JPEG bytes without a device.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static byte[] read(String uri) throws Exception {
        // Works for file: Uris and for plain paths, since Uri.parse gives back the path in both
        // cases.
        return Files.readAllBytes(new File(Uri.parse(uri).getPath()).toPath());
    }

    /** The friend sends a message, its media served at path. */
    private void friendSends(int type, String text, String localUrl, String path, byte[] media) throws Exception {
        // A null media leaves the path unserved, so downloading it gets a 404.
        if (media != null) served.put(path, media);
        ChatMessage message = new ChatMessage();
        message._id = "Hi222" + (++friendIds);
        message.senderId = "222";
        message.receiverId = "111";
        message.msgType = type;
        message.msg = text;
        message._isRead = false;
        // The server URL is null when no path is given, as for locations and contacts, which carry
        // their data in localUrl.
        message.attachment = new Attachment(localUrl, path == null ? null : url(path), type);
        message.attachment.audioDuration = "3";
        message.attachment.blur_image = Base64.getEncoder().encodeToString(jpeg());
        // Written under messages/111/222, the path opposite to the one the setup listener watches,
        // so it never lands in sent.
        FirebaseDatabase.getInstance().getReference("messages/111/222/" + message._id).setValue(message);
    }

    /** A fresh view of the newest row of this message type and direction, or null. */
    private View row(int type, boolean mine) {
        ListView list = (ListView) chat.findViewById(R.id.lvChat);
        CursorAdapter adapter = (CursorAdapter) list.getAdapter();
        // Walks back from the last item, so the newest matching row wins.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            Cursor c = (Cursor) adapter.getItem(i);
            // _isSender is read as text, so a row counts as the user's own only when it holds "1".
            if (c.getInt(c.getColumnIndex("msgType")) == type
                    && "1".equals(c.getString(c.getColumnIndex("_isSender"))) == mine) {
                // A null convertView makes the adapter build a new view bound to the current data,
                // not a recycled one.
                return adapter.getView(i, null, list);
            }
        }
        return null;
    }

    private View waitRow(int type, boolean mine, Callable<Boolean> until) throws Exception {
        View[] found = new View[1];
        // Keeps each row it fetches, so the caller gets the view that passed until.
        waitFor(() -> (found[0] = row(type, mine)) != null && until.call());
        return found[0];
    }

    /** Taps the download action of a received row; returns the row once done. */
    private View download(int type) throws Exception {
        waitRow(type, false, () -> true).findViewById(R.id.iv_download).performClick();
        // Finished means both the download icon and its progress bar are hidden on a freshly bound
        // row.
        return waitRow(type, false, () -> !shown(row(type, false), R.id.iv_download)
                && !shown(row(type, false), R.id.progress_download));
    }

    private static boolean shown(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean hasImage(View row) {
        return ((ImageView) row.findViewById(R.id.iv_attachment_1)).getDrawable() != null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void imageSentFromCameraOrGalleryAndReceivedOneDownloadsToPreview() throws Exception {
        // With CAMERA denied, choosing the second option starts an activity for a result with
        // request code 2, and the photo is taken only after the permission result.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission.CAMERA);
        attach(R.id.action_camera, R.id.txt_second);
        assertEquals(2, shadowOf(chat).getNextStartedActivityForResult().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.CAMERA);
        // The new int[3] holds zeros, which is PERMISSION_GRANTED for each permission.
        chat.onRequestPermissionsResult(2, shadowOf(chat).getLastRequestedPermission().requestedPermissions, new int[3]);
        Intent camera = shadowOf(chat).peekNextStartedActivityForResult().intent;
        // Acts as the camera: writes a JPEG to the EXTRA_OUTPUT file Uri before answering with an
        // empty Intent.
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg());
        assertEquals(41, answer(new Intent()));
        Attachment image = waitSent(1, 4);
        // The path matches FileUtil.getImagesDir, so the sent file is the compressed copy, and the
        // uploaded copy matches it byte for byte.
        assertTrue(image.getLocalUrl().contains("/SayHi/Images/Compressed/") && image.getBlur_image() != null);
        assertArrayEquals(read(image.getLocalUrl()), read(image.getServerUrl()));
        // The first upload must finish before the gallery pick below.
        waitRow(4, true, () -> hasImage(row(4, true)) && !shown(row(4, true), R.id.progress_upload));
        attach(R.id.action_camera, R.id.txt_fitst);
        assertEquals(9234, answer(file("pic.jpg", jpeg())));
        waitSent(2, 4);

        // The received image shows a picture and the download icon before any download.
        friendSends(4, null, null, "/photo.jpg", jpeg());
        assertTrue(hasImage(waitRow(4, false, () -> shown(row(4, false), R.id.iv_download))));
        View done = download(4);
        assertTrue(hasImage(done));
        done.findViewById(R.id.iv_attachment_1).performClick();
        idle();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertNotNull(((ImageView) preview.findViewById(R.id.iv_preview)).getDrawable());
    }

    @Test
    public void videoSentWithThumbnailAndReceivedOnePlaysInPreview() throws Exception {
        // Three bytes are no real video; the shadow retriever supplies the size, a 2000 ms
        // duration and a frame at 1,000,000 µs, the middle of the clip.
        Intent video = file("clip.mp4", new byte[]{1, 2, 3});
        Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        String path = video.getData().getPath();
        addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "32");
        addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "24");
        addMetadata(path, METADATA_KEY_DURATION, "2000");
        addFrame(path, 1000000, frame);
        attach(R.id.action_video, R.id.txt_fitst);
        assertEquals(139, answer(video));
        Attachment mine = waitSent(1, 8);
        assertTrue(new File(mine.getThumbnail()).length() > 0 && mine.getBlur_image() != null);
        // VID_222_ is createVideoFile's prefix followed by the peer id and "_".
        assertTrue(mine.getLocalUrl().contains("/SayHi/Videos/VID_222_"));
        assertArrayEquals(new byte[]{1, 2, 3}, read(mine.getServerUrl()));

        // Large, so that the row is shown before the thumbnail is written.
        addFrame(url("/movie.mp4"), new HashMap<>(), 1, Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888));
        friendSends(8, null, null, "/movie.mp4", new byte[]{5, 6});
        waitRow(8, false, () -> hasImage(row(8, false)));
        download(8).findViewById(R.id.iv_attachment_1).performClick();
        idle();
        VideoView player = (VideoView) ShadowDialog.getLatestDialog().findViewById(R.id.vv_preview);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The preview starts playing the downloaded file, whose bytes match what was served.
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        assertArrayEquals(new byte[]{5, 6}, read(shadowOf(player).getVideoURIString()));
    }

    private static void touch(View button, int action) {
        // A touch at (1,1) with time 0, then idling so the recorder's posted work runs.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        idle();
    }

    private static boolean playing() {
        return MediaPlayerManager.getSharedPlayer().isPlaying();
    }

    @Test
    public void audioPickedOrRecordedIsSentAndRowsPlayUntilChatIsLeft() throws Exception {
        Intent song = file("song.mp3", new byte[]{9});
        // 75000 ms becomes the "75" asserted below, in whole seconds.
        addMetadata(song.getData().getPath(), METADATA_KEY_DURATION, "75000");
        attach(R.id.action_audio, R.id.txt_fitst);
        assertEquals(891, answer(song));
        Attachment picked = waitSent(1, 1);
        assertEquals("75", picked.getAudioDuration());
        assertArrayEquals(new byte[]{9}, read(picked.getServerUrl()));
        // Tapping the same row twice starts and then stops the shared player.
        waitRow(1, true, () -> true).findViewById(R.id.iv_attachment_1).performClick();
        assertTrue(playing());
        waitRow(1, true, () -> true).findViewById(R.id.iv_attachment_1).performClick();
        assertFalse(playing());

        attach(R.id.action_audio, R.id.txt_second);
        Dialog recorder = ShadowDialog.getLatestDialog();
        View record = recorder.findViewById(R.id.btn_record);
        // A one-second hold is too short: after release, the recorded file no longer exists.
        touch(record, MotionEvent.ACTION_DOWN);
        String take = ChatAttachmentUtil.getInstance().getOutputPath();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(record, MotionEvent.ACTION_UP);
        assertFalse(new File(take).exists());
        touch(record, MotionEvent.ACTION_DOWN);
        take = ChatAttachmentUtil.getInstance().getOutputPath();
        // The second take is held 4500 ms and its metadata says 4000 ms, which the playback dialog
        // shows as 00:00:04.
        Files.write(new File(take).toPath(), new byte[]{7}); // what the microphone gave
        addMetadata(take, METADATA_KEY_DURATION, "4000");
        ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
        touch(record, MotionEvent.ACTION_UP);
        Dialog playback = ShadowDialog.getLatestDialog();
        View views = playback.getWindow().getDecorView();
        assertEquals("00:00:04", text(views, R.id.txt_status));
        // After the tap btn_done is shown; once 4 seconds pass on the looper, btn_record is shown
        // again.
        tap(playback, R.id.btn_record);
        assertTrue(shown(views, R.id.btn_done));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(shown(views, R.id.btn_record));
        tap(playback, R.id.img_mic);
        // The recording goes out as the second audio message, carrying pitch 6 and the recorded
        // byte.
        assertEquals(6, (int) waitSent(2, 1).getPitch());
        assertArrayEquals(new byte[]{7}, read(sent.get(1).getAttachment().getServerUrl()));

        friendSends(1, null, null, "/voice.m4a", new byte[]{4});
        download(1).findViewById(R.id.iv_attachment_1).performClick();
        assertTrue(playing());
        // Pausing and stopping the chat stops the player that the received row started.
        controller.pause().stop();
        assertFalse(playing());
    }

    @Test
    public void locationSentWithMapAndAddressAndReceivedOneOpensMaps() throws Exception {
        served.put("/map", jpeg());
        attach(R.id.action_location, 0);
        assertEquals(1928, answer(new Intent().putExtra(PlacePicker.EXTRA_LATITUDE, -33.9)
                .putExtra(PlacePicker.EXTRA_LONGITUDE, -18.4).putExtra(PlacePicker.EXTRA_ADDRESS, "1 Long St")));
        // The sent localUrl joins latitude and longitude with a comma, and the address travels as
        // the message text.
        assertEquals("-33.9,-18.4", waitSent(1, 10).getLocalUrl());
        assertEquals("1 Long St", sent.get(0).getMsg());
        // getRequestURI gives path and query, so the template's two %s hold the same numbers.
        assertEquals("/map?lat=-33.9&lng=-18.4", requested.get(0));

        friendSends(10, "Plaza", "-12.5,-77.25", null, null);
        View row = waitRow(10, false, () -> hasImage(row(10, false)));
        assertEquals("/map?lat=-12.5&lng=-77.25", requested.get(1));
        assertEquals("Plaza", text(row, R.id.message_text));
        row.findViewById(R.id.iv_attachment_1).performClick();
        Intent maps = shadowOf(chat).getNextStartedActivity();
        // A tap on a received place opens a geo: Uri with its coordinates.
        assertTrue(maps.getDataString().startsWith("geo:-12.5,-77.25"));
    }

    @Test
    public void placeStillFetchingItsMapWhenATextArrivesIsStoredToo() throws Exception {
        CountDownLatch textStored = new CountDownLatch(1);
        byte[] map = jpeg();
        // The /late handler holds back the map until the text row has shown, or 5 s pass. The
        // place row must then still get its map, so it is stored although a text came in while its
        // map was being fetched.
        server.createContext("/late", exchange -> {
            try { textStored.await(5, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
            exchange.sendResponseHeaders(200, map.length);
            exchange.getResponseBody().write(map);
            exchange.close();
        });
        System.setProperty("sayhi.staticMapUrl", url("/late?lat=%s&lng=%s"));
        friendSends(10, "Plaza", "-12.5,-77.25", null, null);
        friendSends(0, "On my way", null, null, null);
        waitRow(0, false, () -> true);
        textStored.countDown();
        waitRow(10, false, () -> hasImage(row(10, false)));
    }

    @Test
    public void contactSentAndReceivedOneAddedRightWayRound() throws Exception {
        attach(R.id.action_contact, 0);
        assertEquals(1918, answer(new Intent().setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)));
        // SystemProvider's single row comes out as number:name.
        assertEquals("5550100:Sam", waitSent(1, 9).getLocalUrl());

        friendSends(9, null, "5550199:Ann", null, null);
        View row = waitRow(9, false, () -> true);
        // A received "5550199:Ann" is split, with the name and the number shown in separate views.
        assertEquals("Ann 5550199", text(row, R.id.tv_contact_name) + " " + text(row, R.id.tv_contact_number));
        row.findViewById(R.id.btn_contact_invite).performClick();
        Intent add = shadowOf(chat).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
        assertEquals("5550199", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("Ann", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
    }

    @Test
    public void fileSentWithNameAndReceivedOneDownloadsAndOpens() throws Exception {
        attach(R.id.action_file, 0);
        assertEquals(9828, answer(file("Invoice #2024-117?.pdf", "hi".getBytes())));
        Attachment notes = waitSent(1, 11);
        assertEquals("Invoice #2024-117?.pdf", sent.get(0).getMsg());
        // Uri.getPath decodes escapes, so the raw name with # and ? is compared as given.
        assertTrue(Uri.parse(notes.getServerUrl()).getPath().endsWith("/storage/file_ref/Invoice #2024-117?.pdf"));
        assertEquals("hi", new String(read(notes.getServerUrl())));

        friendSends(11, "report.pdf", null, "/docs/report.pdf", "%PDF".getBytes());
        assertEquals("report.pdf", text(waitRow(11, false, () -> true), R.id.message_text));
        download(11).findViewById(R.id.iv_attachment_1).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals("application/pdf", open.getType());
        // The saved name is the peer id, "_", and the document's name, as FileUtil.getFile builds
        // it.
        assertEquals("222_report.pdf", open.getData().getLastPathSegment());
        assertEquals("%PDF", new String(read(open.getDataString())));
    }

    @Test
    public void failedMapSendsNothingFailedUploadAndDownloadReported() throws Exception {
        attach(R.id.action_location, 0);
        // An address alone, with no coordinates.
        answer(new Intent().putExtra(PlacePicker.EXTRA_ADDRESS, "Nowhere"));
        waitFor(() -> requested.size() == 1);
        Thread.sleep(300); // the map fetch fails: the next text goes out as text
        ((EditText) chat.findViewById(R.id.etSend)).setText("Still there?");
        chat.findViewById(R.id.btnSendMessage).performClick();
        waitRow(0, true, () -> true);

        // The storage dir is put under a regular file, so no folder can be made there and the
        // upload fails with the toast.
        System.setProperty("sayhi.storageDir", file("not-a-folder", new byte[0]).getData().getPath() + "/x");
        attach(R.id.action_file, 0);
        answer(file("a.txt", "a".getBytes()));
        waitFor(() -> "Media sending failed".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(300);
        idle();
        assertTrue(sent.isEmpty());
        // Neither the failed place nor the failed file reached the friend, and the chat shows no
        // place row of the user's own.
        assertNull(row(10, true));

        friendSends(4, null, null, "/gone.jpg", null);
        waitRow(4, false, () -> true).findViewById(R.id.iv_download).performClick();
        // /gone.jpg is unserved, so the download gets a 404; the test waits for the status to
        // leave 5 and then checks that it settled at 8.
        waitFor(() -> MessageDao.findMessage("Hi2221").getAttachment().getDownloadStatus() != 5);
        Thread.sleep(300);
        assertEquals(8, (int) MessageDao.findMessage("Hi2221").getAttachment().getDownloadStatus());
    }

    @Test
    public void failedImageAudioOrFileDownloadFromATapIsRemoteAgainForARetry() throws Exception {
        friendSends(4, null, null, "/gone.jpg", null);
        friendSends(1, null, null, "/gone.m4a", null);
        friendSends(11, "gone.pdf", null, "/docs/gone.pdf", null);
        waitRow(11, false, () -> true);
        BaseMessageAdapter adapter = (BaseMessageAdapter) ((ListView) chat.findViewById(R.id.lvChat)).getAdapter();
        // The three downloads are started on the adapter directly, each from the message's own
        // server URL, all of them unserved.
        adapter.dialog = adapter.createFullscreenDialog(null);
        ChatMessage image = MessageDao.findMessage("Hi2221"), voice = MessageDao.findMessage("Hi2222"), doc = MessageDao.findMessage("Hi2223");
        adapter.downloadMedia(image.getAttachment(), image, image.getAttachment().getServerUrl());
        adapter.downloadAudio(null, voice.getAttachment(), voice, voice.getAttachment().getServerUrl());
        adapter.downloadFile(doc.getAttachment(), doc, doc.getAttachment().getServerUrl());
        for (String id : new String[]{"Hi2221", "Hi2222", "Hi2223"}) {
            waitFor(() -> MessageDao.findMessage(id).getAttachment().getDownloadStatus() == 8);
        }
        // Each download really reached the server before failing.
        assertTrue(requested.containsAll(Arrays.asList("/gone.jpg", "/gone.m4a", "/docs/gone.pdf")));
    }
}
