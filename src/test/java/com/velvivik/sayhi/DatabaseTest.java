/*
 * Exercises the app's content provider and DAOs under Robolectric, with WatchedProvider registered
 * for the app authority before each test. The cursor list is static, so the provider instance
 * Robolectric creates records into the list the test reads; @Before clears it. One test checks
 * that the cursors used for profile lookup, message writes and unread counts are all closed
 * afterwards. The other checks that bulkInsert ends its transaction when a row throws.
 */
package com.velvivik.sayhi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.velvivik.sayhi.zdb.contentprovider.SnatchCPHelper;
import com.velvivik.sayhi.zdb.contentprovider.SnatchContentProvider;
import com.velvivik.sayhi.zdb.contentprovider.SnatchContentProviderData;
import com.velvivik.sayhi.zdb.contentprovider.SnatchDBHelper;
import com.velvivik.sayhi.zdb.dao.*;
import com.velvivik.sayhi.zdb.model.ChatMessage;
import com.velvivik.sayhi.zdb.model.Profile;
import com.velvivik.sayhi.zdb.model.Room;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The content provider and the DAOs, driven as the app drives them. The app's provider is served
 * as a subclass that only keeps each cursor it hands out, so a test can see it closed.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private static final String FRIEND = "222";
    private static final List<Cursor> cursors = new ArrayList<>();
    private Context app;

    public static class WatchedProvider extends SnatchContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Recorded before returning, so cursors a DAO drops without reading are checked too.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Before
    public void watchedProvider() {
        app = RuntimeEnvironment.getApplication();
        cursors.clear();
        // Registering before any DAO call routes every query on the app authority through
        // WatchedProvider.
        Robolectric.setupContentProvider(WatchedProvider.class, SnatchContentProviderData.appAuthority);
    }

    @Test
    public void lookupsAndUnreadCountsCloseTheirCursors() {
        Profile profile = new Profile();
        profile.set_id(FRIEND);
        profile.setName("Bo");
        ProfileDao.updateProfile(profile);
        assertEquals("Bo", ProfileDao.findProfile(FRIEND).getName());

        // Two received messages on one day: the second is checked against the room's size.
        for (int i = 1; i <= 2; i++) {
            ChatMessage m = new ChatMessage();
            m.set_id("m" + i);
            m.setRoomId(FRIEND);
            m.setSenderId(FRIEND);
            m.setMsg("hi");
            m.setMsgType(0);
            // Times one second apart.
            m.setTime(1700000000000L + i * 1000);
            m.set_isSender(false);
            m.set_isRead(false);
            MessageDao.updateMessage(m);
        }
        // Both messages are received and unread, so the room's count must be 2.
        assertEquals(2, (int) RoomDao.findRoom(FRIEND).getUnreadCount());

        // Keeps the loop below from passing vacuously when no query went through the provider.
        assertFalse(cursors.isEmpty());
        for (Cursor cursor : cursors) {
            assertTrue("a cursor left open", cursor.isClosed());
        }
    }

    @Test
    public void bulkInsertEndsItsTransactionWhenARowFails() {
        Room room = new Room();
        room.set_id(FRIEND);
        // Creates the row first so the bulk insert meets an existing _id.
        RoomDao.updateRoom(room);
        // Room has no name column, so updating the existing row throws.
        ContentValues row = new ContentValues();
        row.put("_id", FRIEND);
        row.put("name", "Bo");
        try {
            // Only SQLiteException is caught, so any other exception fails the test.
            app.getContentResolver().bulkInsert(SnatchCPHelper.Uris.roomUri, new ContentValues[]{row});
            fail("the failing row was not reported");
        } catch (SQLiteException expected) {
        }
        // Reads the shared database handle to confirm that the transaction begun by bulkInsert
        // ended despite the exception.
        assertFalse(SnatchDBHelper.getDatabase().inTransaction());
    }
}
