/*
 * Builds the content URIs that clients pass to the provider by appending one path segment to the
 * provider's base URI. The segments for Profile, Room, ChatMessage and LocalContact are the model
 * classes' simple names, so they match paths registered in SnatchContentProvider. The provider
 * uses those same names as table names. Two further URIs use fixed strings instead of a class
 * name.
 */
package com.velvivik.sayhi.zdb.contentprovider;

import android.net.Uri;

import com.velvivik.sayhi.zdb.model.ChatMessage;
import com.velvivik.sayhi.zdb.model.DeletedMsg;
import com.velvivik.sayhi.zdb.model.LocalContact;
import com.velvivik.sayhi.zdb.model.PendingMsg;
import com.velvivik.sayhi.zdb.model.Profile;
import com.velvivik.sayhi.zdb.model.Room;

public class SnatchCPHelper {


    public static class Uris {
        public static final Uri profileUri = Uri.withAppendedPath(SnatchContentProviderData.baseUri, Profile.class.getSimpleName());
        public static final Uri roomUri = Uri.withAppendedPath(SnatchContentProviderData.baseUri, Room.class.getSimpleName());
        /**
         * This path makes the provider run its fixed room-and-profile join instead of reading a
         * single table.
         */
        public static final Uri roomSummaryUri = Uri.withAppendedPath(SnatchContentProviderData.baseUri, "rljq");
        public static final Uri chatMessageUri = Uri.withAppendedPath(SnatchContentProviderData.baseUri, ChatMessage.class.getSimpleName());
        public static final Uri localContactUri = Uri.withAppendedPath(SnatchContentProviderData.baseUri, LocalContact.class.getSimpleName());
        /**
         * Lower-case path registered separately with code 9; the provider passes "localcontact"
         * itself on as the table name.
         */
        public static final Uri localContactAltUri = Uri.withAppendedPath(SnatchContentProviderData.baseUri, "localcontact");
        public static final Uri pendingMsgUri = Uri.withAppendedPath(SnatchContentProviderData.baseUri, PendingMsg.class.getSimpleName());
        public static final Uri deletedMsgUri = Uri.withAppendedPath(SnatchContentProviderData.baseUri, DeletedMsg.class.getSimpleName());


    }
}
