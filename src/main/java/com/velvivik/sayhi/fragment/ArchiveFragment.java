/*
 * Lists archived chat rooms in a ListView backed by a cursor loader with id 0. A tap opens the
 * room in the hosting activity. A long press opens a two-choice dialog: one callback clears the
 * archived flag and reloads, the other deletes the room's files, the room and its messages. While
 * resumed, the fragment refreshes rows when a friend's picture changes and makes the back key
 * finish the activity.
 */
package com.velvivik.sayhi.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvivik.sayhi.R;
import com.velvivik.sayhi.adapter.ArchiveChatAdapter;
import com.velvivik.sayhi.util.DBUtil;
import com.velvivik.sayhi.util.FileUtil;
import com.velvivik.sayhi.zBroadcast.BroadCastManager;
import com.velvivik.sayhi.zBroadcast.UpdatedFrndsPicBroadcastListener;
import com.velvivik.sayhi.zDialog.CustomDialog;
import com.velvivik.sayhi.zListener.IDialogItemClickCallBack;
import com.velvivik.sayhi.zdb.dao.MessageDao;
import com.velvivik.sayhi.zdb.dao.RoomDao;
import com.velvivik.sayhi.zdb.model.Room;

public class ArchiveFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    @Bind(R.id.lv_chats)
    ListView lvChats;

    @Bind(R.id.tv_empty)
    TextView tvEmpty;


    /**
     * Created anew in each onResume and removed in onDestroy.
     */
    private UpdatedFrndsPicBroadcastListener frndsPicListener;
    private ArchiveChatAdapter chatAdapter;
     /**
      * The room picked for deletion, set through setSelectedRoom in the long-press dialog.
      */
     public Room selectedRoom;
    /**
     * A fresh Room built from the long-pressed row, changed by the unarchive path and read by the
     * delete path.
     */
    private Room pendingRoom;


    public ArchiveFragment() {
    }
    private void setSelectedRoom(Room selectedRoom) {
        this.selectedRoom = selectedRoom;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The same loader serves initLoader and restartLoader with id 0, so a restart requeries
        // the archived rooms.
        return RoomDao.createArchivedRoomsLoader();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_archieve, container, false);
        ButterKnife.bind(this, view);

        // activity was set in BaseFragment.onCreate, which the fragment lifecycle runs before
        // onCreateView.
        chatAdapter = new ArchiveChatAdapter(activity);
        lvChats.setAdapter(chatAdapter);
        lvChats.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> adapterView, View view, final int position, long l) {
                // The position and adapter view are captured as final, so both callbacks read the
                // row that was long-pressed when the dialog was shown.
                CustomDialog.showSimpleDialog(activity, getString(R.string.conversationMenu), "Delete", "Un-Archive", new IDialogItemClickCallBack() {
                    @Override
                    public void onItemClick() {
                        Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
                        pendingRoom = DBUtil.cursorToObject(cursor, Room.class);
                        // Writing 0 to the archived flag and restarting the loader removes the
                        // room from this list.
                        pendingRoom.set_isArchived(0);
                        RoomDao.updateRoom(pendingRoom);
                        getLoaderManager().restartLoader(0, null, ArchiveFragment.this);
                    }

                    @Override
                    public void onItemClickWithText(String text) {
                        Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
                        setSelectedRoom(DBUtil.cursorToObject(cursor, Room.class));

                        pendingRoom = DBUtil.cursorToObject(cursor, Room.class);
                        // Files in the app directory whose names contain the room id are deleted,
                        // but only when that directory exists.
                        if (FileUtil.getInstance().getExistingAppDir(activity)!=null){
                            FileUtil.getInstance().deleteFilesContaining(FileUtil.getInstance().getExistingAppDir(activity),pendingRoom.get_id());
                        }
                        RoomDao.deleteRoom(selectedRoom.get_id());
                        MessageDao.deleteMessagesInRoom(selectedRoom.get_id());
                    }
                });
                // Returning true consumes the long press, so the item click listener does not also
                // open the room.
                return true;
            }
        });
        lvChats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(i);
                Room room = DBUtil.cursorToObject(cursor, Room.class);
                activity.openChatRoom(room.get_id());
            }
        });
        // initLoader reuses an existing loader with id 0, so the repeat call in onAttach does not
        // create a second one.
        getLoaderManager().initLoader(0, null, this);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        chatAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor leaves the adapter's current cursor in place.
        if (null != cursor){
            chatAdapter.swapCursor(cursor);
        }
        // The empty view is attached only when there are no rows.
        if (null == cursor || cursor.getCount() <= 0) {
            lvChats.setEmptyView(tvEmpty);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new listener on each resume. Any update just redraws the visible rows, and the id and
        // url are not used.
        frndsPicListener = new UpdatedFrndsPicBroadcastListener() {
            @Override
            public void onFrndsDpUpdated(String id, String url) {
                chatAdapter.notifyDataSetChanged();
            }
        };
        BroadCastManager.getInstance().registerUpdatedFrndsPicListener(frndsPicListener);

        // The root view must be focusable and focused to receive key events through the listener
        // below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the whole activity and is consumed. Other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    activity.finish();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes the same listener object created in onResume(), so the two calls stay paired.
        BroadCastManager.getInstance().unregisterUpdatedFrndsPicListener(frndsPicListener);
        super.onDestroy();
    }
}
