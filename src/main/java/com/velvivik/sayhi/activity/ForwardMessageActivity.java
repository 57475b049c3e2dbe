/*
 * Lets the user pick a chat room to receive forwarded messages. A cursor loader fills the list
 * with rooms. A tap turns that row into a Room and hands it, with the message map from the
 * "forward" extra, to BaseActivity.forwardMessage, which opens the chat and finishes this screen.
 */
package com.velvivik.sayhi.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvivik.sayhi.adapter.RoomAdapter;
import com.velvivik.sayhi.util.DBUtil;
import com.velvivik.sayhi.zdb.dao.RoomDao;
import com.velvivik.sayhi.zdb.model.ChatMessage;
import com.velvivik.sayhi.zdb.model.Room;
import com.velvivik.sayhi.R;

import java.util.HashMap;

public class ForwardMessageActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>{

    //region variables
    private ListView listView;
    private RoomAdapter roomAdapter;
    //endregion

    //region override methods
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return RoomDao.createRoomsLoader();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor on reset so the list stops reading from a cursor the loader
        // may close.
        roomAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null result is ignored and the list keeps its previous cursor.
        if (cursor!=null){
            roomAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_chat);
        listView = (ListView)findViewById(R.id.list_view);
        roomAdapter = new RoomAdapter(this);
        listView.setAdapter(roomAdapter);
        final HashMap<Integer, ChatMessage> forwardedMessages = (HashMap<Integer, ChatMessage>) getIntent().getSerializableExtra("forward");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter item at a position is its cursor moved to that row, which DBUtil
                // maps to a Room.
                Room room = DBUtil.cursorToObject((Cursor) adapterView.getItemAtPosition(i), Room.class);
                forwardMessage(room.get_id(),forwardedMessages);
            }
        });
        // Uses loader id 0; initLoader reconnects to an existing loader with that id instead of
        // starting a new query.
        getSupportLoaderManager().initLoader(0,null,ForwardMessageActivity.this);
    }
    //endregion
}
