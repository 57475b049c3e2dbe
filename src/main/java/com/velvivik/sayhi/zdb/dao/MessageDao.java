/*
 * Stores chat messages through the content provider and keeps each message's room summary in step
 * with them. saveMessage and updateMessage write the message, then build a partial Room holding
 * that message, its time as lmt and, for received messages, a fresh unread count, and pass it to
 * RoomDao.updateRoom. deleteMessage also refreshes the unread count. updateMessage first calls
 * addDateHeaderIfNeeded, which may save a day-separator message of its own. Loaders here are
 * framework android.content CursorLoaders, unlike the support-library ones in RoomDao, and every
 * call needs setContext to have run first.
 */
package com.velvivik.sayhi.zdb.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;

import com.velvivik.sayhi.util.AppUtil;
import com.velvivik.sayhi.util.DBUtil;
import com.velvivik.sayhi.zdb.contentprovider.SnatchCPHelper;
import com.velvivik.sayhi.zdb.contentprovider.SnatchDBHelper;
import com.velvivik.sayhi.zdb.model.ChatMessage;
import com.velvivik.sayhi.zdb.model.Room;

import java.util.Calendar;
import java.util.Locale;

public class MessageDao {
    private static Context context;

    //CREATE STARRED LOADER (Loads all starred messages)
    public static Loader<Cursor> createStarredLoader() {
        return new CursorLoader(context,
                SnatchCPHelper.Uris.chatMessageUri,
                null,
                "_isStarred = '1'",
                null,
                "time ASC");
    }

    public static void setContext(Context context) {
        MessageDao.context = context;
    }

    /**
     * Save message in db and refresh its room
     */
    public static void saveMessage(ChatMessage chatMessage) {
        // Unlike updateMessage, no date header is checked here, so header rows can themselves be
        // saved through this path without recursion.
        ContentValues values = DBUtil.toContentValues(chatMessage);
        context.getContentResolver().update(SnatchCPHelper.Uris.chatMessageUri, values, null, null);

        // A message without a room id is written but leaves every room untouched.
        if (chatMessage.getRoomId() != null) {
            Room room = new Room();
            room.set_id(chatMessage.getRoomId());
            room.setMsg(chatMessage);
            // _isSender is unboxed by the negation, so it must be non-null whenever roomId is set;
            // for sent messages unreadCount stays null on the partial Room.
            if (!chatMessage.get_isSender()) {
                // The count is taken after the update above, so it already includes this message
                // when it is an unread received one.
                room.setUnreadCount(countUnreadMessages(chatMessage.getRoomId()));
            }
            room.setLmt(chatMessage.getTime());
            RoomDao.updateRoom(room);
        }
    }

    public static void deleteMessagesInRoom(String roomId) {
        context.getContentResolver().delete(SnatchCPHelper.Uris.chatMessageUri,
                "roomId = ?",
                new String[]{String.valueOf(roomId)});
    }


    public static void deleteMessage(String messageId, String roomId) {
        context.getContentResolver().delete(SnatchCPHelper.Uris.chatMessageUri,
                "_id = ?",
                new String[]{String.valueOf(messageId)});
        // The row is deleted before counting, so removing an unread received message lowers the
        // room's count by one; a null roomId skips the room update.
        if (roomId != null) {
            int unreadMessagesCount = countUnreadMessages(roomId);
            RoomDao.updateUnreadCount(roomId, unreadMessagesCount);
        }
    }

    //CREATE ROOM MESSAGE LOADER
    public static Loader<Cursor> createRoomMessagesLoader(String roomId) {
        return new CursorLoader(context,
                SnatchCPHelper.Uris.chatMessageUri,
                null,
                "roomId = ?",
                new String[]{String.valueOf(roomId)},
                "time ASC");
    }

    //UPDATE MESSAGE
    public static void updateMessage(ChatMessage chatMessage) {
        // Runs before this message's own row is written, so the latest-time lookup and the
        // empty-room count see only earlier messages. Saving a header also updates the room, and
        // the room update at the end then replaces that with this message.
        addDateHeaderIfNeeded(chatMessage);
        ContentValues values = DBUtil.toContentValues(chatMessage);
        context.getContentResolver().update(SnatchCPHelper.Uris.chatMessageUri,
                values, null, null);

        Room room = new Room();

        room.set_id(chatMessage.getRoomId());
        room.setMsg(chatMessage);

        // Unlike saveMessage, the room is updated even when roomId is null, and _isSender must be
        // non-null to unbox.
        if (!chatMessage.get_isSender())
            room.setUnreadCount(countUnreadMessages(chatMessage.getRoomId()));
        room.setLmt(chatMessage.getTime());
        RoomDao.updateRoom(room);
    }


    /**
     * Returns the first row whose _id equals messageId mapped to ChatMessage, or null if none; the
     * cursor is closed either way.
     */
    public static ChatMessage findMessage(String messageId) {
        Cursor cursor = context.getContentResolver().query(SnatchCPHelper.Uris.chatMessageUri,
                null,
                "_id = ?",
                new String[]{String.valueOf(messageId)},
                null);

        try {
            if (cursor != null && cursor.moveToNext()) {
                return DBUtil.cursorToObject(cursor, ChatMessage.class);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    // Inserts a date header message when the message starts a new day or the room is empty
    private static void addDateHeaderIfNeeded(ChatMessage chatMessage) {

        // Both times pass through AppUtil.toLocalTime before going onto calendars, so the day and
        // year comparisons use the same conversion.
        long messageTime = AppUtil.toLocalTime(chatMessage.getTime());
        Calendar messageCalendar = Calendar.getInstance(Locale.getDefault());
        messageCalendar.setTimeInMillis(messageTime);

        Calendar latestCalendar = Calendar.getInstance(Locale.getDefault());
        long latestTime = getLatestMessageTime(chatMessage.getRoomId());
        latestCalendar.setTimeInMillis(AppUtil.toLocalTime(latestTime));

        // Worked case: latest message on day 365 of one year, new message on day 1 of the next.
        // The day test fails, but the year test passes, so a header is added. A message on the
        // same day as the latest adds none. An empty room always gets one, whatever
        // getLatestMessageTime returned.
        if (messageCalendar.get(Calendar.DAY_OF_YEAR) > latestCalendar.get(Calendar.DAY_OF_YEAR)
                || messageCalendar.get(Calendar.YEAR) > latestCalendar.get(Calendar.YEAR)
                || countMessagesInRoom(chatMessage.getRoomId()) == 0) {
            ChatMessage dateHeader = new ChatMessage();
            // The header id comes from the current clock, so it differs from the message's id.
            // msgType 3 and msg_status 10 are fixed on every header, and _isSender true keeps
            // saveMessage from computing an unread count for it.
            dateHeader.set_id("Hi" + String.valueOf(System.currentTimeMillis()));
            dateHeader.setRoomId(chatMessage.getRoomId());
            dateHeader.setMsgType(3);
            // The header takes the millisecond before the message's time, so time-ordered loaders
            // list it above that message even when the message's row was written first.
            dateHeader.setTime(chatMessage.getTime() - 1);
            dateHeader.set_isSender(true);
            dateHeader.setMsg_status(10);
            saveMessage(dateHeader);
        }
    }

    private static long getLatestMessageTime(String roomId) {
        // Queries the ChatMessage table directly through SnatchDBHelper rather than the content
        // provider, taking only the highest time in the room via time DESC with limit 1; returns 0
        // when the room has no messages.
        Cursor cursor = SnatchDBHelper.getDatabase().query(
                ChatMessage.class.getSimpleName(),
                new String[]{"time"},
                "roomId = ?",
                new String[]{String.valueOf(roomId)},
                null,
                null,
                "time DESC",
                "1");

        try {
            if (cursor != null && cursor.moveToNext())
                return cursor.getLong(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Counts received messages in the room whose _isRead and _isSender are stored as '0'.
     * moveToNext only guards against an empty cursor, and getCount gives the total: three matching
     * rows return 3, none returns 0.
     */
    public static int countUnreadMessages(String roomId) {
        Cursor cursor = context.getContentResolver().query(SnatchCPHelper.Uris.chatMessageUri,
                new String[]{"_id"},
                "roomId = ? AND _isRead = '0' AND _isSender = '0'",
                new String[]{String.valueOf(roomId)},
                null);
        try {
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Same counting pattern as countUnreadMessages without the read and sender filters;
     * addDateHeaderIfNeeded uses it to tell whether a room is empty.
     */
    private static int countMessagesInRoom(String roomId) {
        Cursor cursor = context.getContentResolver().query(SnatchCPHelper.Uris.chatMessageUri,
                new String[]{"_id"},
                "roomId = ?",
                new String[]{String.valueOf(roomId)},
                null);
        try {
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;

    }
}
