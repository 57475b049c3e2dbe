/*
 * Manages chat room rows. It inserts, updates, deletes and finds them through the content
 * provider, and builds support-library CursorLoaders for the active, archived and filtered room
 * lists, each newest first by lmt. MessageDao feeds it partial Room objects through updateRoom and
 * updateUnreadCount. getTotalUnreadCount reads the database directly through SnatchDBHelper; every
 * other method needs setContext to have run first.
 */
package com.velvivik.sayhi.zdb.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.velvivik.sayhi.util.DBUtil;
import com.velvivik.sayhi.zdb.contentprovider.SnatchCPHelper;
import com.velvivik.sayhi.zdb.contentprovider.SnatchDBHelper;
import com.velvivik.sayhi.zdb.model.ChatMessage;
import com.velvivik.sayhi.zdb.model.Room;

public class RoomDao {
    private static Context context;

    public static int insertRoom(Room room) {

        ContentValues values = DBUtil.toContentValues(room);
        Uri uri = context.getContentResolver().insert(SnatchCPHelper.Uris.roomUri, values);

        int rowId;

        // The provider's returned URI ends in the new row id, which is parsed as an int. A null
        // URI gives 0, and a non-numeric last segment makes parseInt throw NumberFormatException.
        if (uri != null) {
            rowId = Integer.parseInt(uri.getLastPathSegment());
        } else {
            rowId = 0;
        }
        return rowId;
    }


    public static Loader<Cursor> createRoomsLoader() {
        // Lists rooms that have a last message and are not archived, counting a missing
        // _isArchived as not archived; a room whose msg column is NULL is hidden.
        return new CursorLoader(context,
                SnatchCPHelper.Uris.roomUri,
                null,
                "msg IS NOT NULL AND (_isArchived IS NULL OR _isArchived == ?)",
                new String[]{"0"},
                "lmt DESC");
    }

    public static void setContext(Context context) {
        RoomDao.context = context;
    }

    public static void deleteRoom(String roomId) {
        context.getContentResolver().delete(SnatchCPHelper.Uris.roomUri,
                "_id = ?",
                new String[]{String.valueOf(roomId)});
    }

    public static void updateUnreadCount(String id, int unreadMessages) {
        // Sets only the id and count on the Room it writes, so a caller such as deleteMessage
        // changes the count without building a full room.
        Room room = new Room();
        room.set_id(id);
        room.setUnreadCount(unreadMessages);
        updateRoom(room);
    }

    public static int getTotalUnreadCount(Context context) {
        int count = 0;
        // Sums unreadCount over every room, archived or not, skipping NULLs. When no room has a
        // count, SUM yields NULL, which getInt reads as 0.
        Cursor cursor = SnatchDBHelper.getDatabase().rawQuery(
                "SELECT SUM(unreadCount) FROM "
                        + Room.class.getSimpleName()
                        + " where unreadCount IS NOT NULL"
                , null);
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }


    // CREATE ARCHIVED ROOMS LOADER
    public static Loader<Cursor> createArchivedRoomsLoader() {
        // Matches only rooms with a message whose _isArchived is exactly 1; unlike the active
        // list, NULL never counts here.
        return new CursorLoader(context,
                SnatchCPHelper.Uris.roomUri,
                null,
                "msg IS NOT NULL AND _isArchived =='1'",
                null,
                "lmt DESC");
    }

    public static Loader<Cursor> createFilteredRoomsLoader(String selection) {
        // The caller's selection is used as given, with no bound arguments, so any values must
        // already be in the string. It runs against the room summary URI, not the plain room URI.
        return new CursorLoader(context,
                SnatchCPHelper.Uris.roomSummaryUri,
                null,
                selection,
                null,
                "lmt DESC");
    }

    public static void updateRoom(Room room) {
        ContentValues values = DBUtil.toContentValues(room);
        context.getContentResolver().update(SnatchCPHelper.Uris.roomUri,
                values, null, null);
    }


    public static Room findRoom(String roomId) {
        Cursor cursor = context.getContentResolver().query(SnatchCPHelper.Uris.roomUri,
                null,
                "_id = ?",
                new String[]{String.valueOf(roomId)},
                null);

        try {
            if (cursor != null && cursor.moveToNext()) {
                return DBUtil.cursorToObject(cursor, Room.class);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    public static void resetRoomMessage(String roomId) {
        // Writes the room with a newly constructed ChatMessage, all of whose fields are null, as
        // its last message; unread count and lmt are left unset on the Room.
        ChatMessage chatMessage = new ChatMessage();
        Room room = new Room();

        room.set_id(roomId);
        room.setMsg(chatMessage);

        ContentValues values = DBUtil.toContentValues(room);
        context.getContentResolver().update(SnatchCPHelper.Uris.roomUri,
                values, null, null);
    }
}
