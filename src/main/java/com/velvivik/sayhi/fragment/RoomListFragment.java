/*
 * Shows the stored rooms in a list fed by a cursor loader, with a search field that narrows the
 * list. onCreateView binds the views, attaches a RoomAdapter, wires the tap, long-press,
 * search-text and share-button handlers, then starts loader 0. Each search change restarts loader
 * 0 with or without a "searchString" bundle, onCreateLoader picks the filtered or full query from
 * that bundle, and onLoadFinished swaps the resulting cursor into the adapter. onResume and
 * onPause register and unregister a friends-picture listener that redraws the rows, while
 * onResume, onStop and the search menu item reset the search field.
 */
package com.velvivik.sayhi.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvivik.sayhi.R;
import com.velvivik.sayhi.activity.HomeActivity;
import com.velvivik.sayhi.adapter.RoomAdapter;
import com.velvivik.sayhi.util.AppUtil;
import com.velvivik.sayhi.util.DBUtil;
import com.velvivik.sayhi.util.FileUtil;
import com.velvivik.sayhi.zBroadcast.BroadCastManager;
import com.velvivik.sayhi.zBroadcast.UpdatedFrndsPicBroadcastListener;
import com.velvivik.sayhi.zDialog.CustomDialog;
import com.velvivik.sayhi.zListener.IDialogItemClickCallBack;
import com.velvivik.sayhi.zdb.dao.MessageDao;
import com.velvivik.sayhi.zdb.dao.RoomDao;
import com.velvivik.sayhi.zdb.model.Room;

public class RoomListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, HomeActivity.OnSearchListener {

    @Bind(R.id.lvChats)
    ListView lvChats;
    @Bind(R.id.tvEmpty)
    TextView tvEmpty;
    @Bind(R.id.search_room)
    EditText search_room;
    @Bind(R.id.fab_new_chat)
    ImageView fab_new_chat;


    /**
     * Filled from the long-pressed row in both dialog branches; the archive branch changes it and
     * writes it back.
     */
    private Room selectedRoom;
    private RoomAdapter adapter;

    private UpdatedFrndsPicBroadcastListener broadcastListener;

    /**
     * Set only in the delete branch; its id drives the room and message deletes.
     */
    private Room currentRoom;

    private void setCurrentRoom(Room room) {
        currentRoom = room;
    }

    /**
     * True while the search field is hidden; starts true, flips on each action_search press and is
     * set true again in onStop.
     */
    private boolean searchHidden = true;


    /**
     * Visibility is set to GONE right after the fade starts, without waiting for it to end, and
     * the keyboard is hidden in the same call.
     */
    public void hideSearchBar() {
            search_room.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });
        search_room.setVisibility(View.GONE);
        AppUtil.hideKeyboard(activity);
    }

    public void showSearchBar() {
            search_room.setVisibility(View.VISIBLE);
            // Alpha is forced to 0 first so the field always fades in from invisible, even if an
            // earlier fade left it part-way.
            search_room.setAlpha(0);
            search_room.animate().translationY(0).alpha(1);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        if (args != null && !args.getString("searchString").isEmpty()) {
            loader = RoomDao.createFilteredRoomsLoader(args.getString("searchString"));
        } else {
            loader = RoomDao.createRoomsLoader();
        }

        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_room_list, container, false);
        // The bound fields stay null until this call, so every later use of the views depends on
        // it.
        ButterKnife.bind(this, rootView);

        adapter = new RoomAdapter(activity);
        lvChats.setAdapter(adapter);

        lvChats.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                CustomDialog.showSimpleDialog(activity, getString(R.string.delete_chat), "Delete", "Archive", new IDialogItemClickCallBack() {

                    // The second option, Archive, marks the room archived and reloads the list.
                    // The row stays in the database.
                    @Override
                    public void onItemClick() {


                        // The item at the pressed position is cast to Cursor, so the adapter must
                        // return its cursor positioned on that row when the option is picked.
                        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                        selectedRoom = DBUtil.cursorToObject(cursor, Room.class);
                        // The value 1 marks the room archived; the row is updated, not removed.
                        selectedRoom.set_isArchived(1);
                        RoomDao.updateRoom(selectedRoom);
                        // Null args reload the unfiltered list, whatever is typed in the search
                        // field.
                        getLoaderManager().restartLoader(0, null, RoomListFragment.this);

                    }

                    // The first option, Delete, deletes the room. It removes the files named for
                    // the room id, then the room row, then its messages. The list is not reloaded
                    // here.
                    @Override
                    public void onItemClickWithText(String text) {
                        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                        // The same cursor row is converted twice, once for currentRoom and once
                        // for selectedRoom.
                        setCurrentRoom(DBUtil.cursorToObject(cursor, Room.class));
                        selectedRoom = DBUtil.cursorToObject(cursor, Room.class);

                        // Files are removed only when the app directory exists; the database
                        // deletes below run either way.
                        if (FileUtil.getInstance().getExistingAppDir(activity) != null) {
                            FileUtil.getInstance().deleteFilesContaining(FileUtil.getInstance().getExistingAppDir(activity), selectedRoom.get_id());
                        }

                        // The room row goes first, then the messages that belong to its id.
                        RoomDao.deleteRoom(currentRoom.get_id());
                        MessageDao.deleteMessagesInRoom(currentRoom.get_id());

                    }
                });
                // Returning true consumes the long press, so the tap listener does not also open
                // the room.
                return true;
            }
        });


        lvChats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                Room room = DBUtil.cursorToObject(cursor, Room.class);
                // A tap converts the row to a Room and hands only its id to the activity to open
                // that chat.
                activity.openChatRoom(room.get_id());
            }
        });


        search_room.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text means null args and the full list. For example deleting the last
                // letter of "a" leaves "" and calls restartLoader(0, null) and then
                // createRoomsLoader.
                if ((TextUtils.isEmpty(s.toString()) || s.toString().equals(""))) {
                    getLoaderManager().restartLoader(0, null, RoomListFragment.this);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("searchString", s.toString());
                    // restartLoader replaces loader 0, so each keystroke runs a fresh query with
                    // the current text.
                    getLoaderManager().restartLoader(0, bundle, RoomListFragment.this);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        fab_new_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below KitKat the button does nothing; from KitKat on it sends the share text as
                // plain text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(activity);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));

                    // When no default SMS app is set the package stays unset and the system
                    // chooses the receiver.
                    if (defaultSmsPackageName != null) {
                        sendIntent.setPackage(defaultSmsPackageName);
                    }
                    activity.startActivity(sendIntent);
                }

            }
        });

        // initLoader with id 0 reuses the loader if one already exists, as it may after onAttach,
        // instead of starting a second one.
        getLoaderManager().initLoader(0, null, this);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getLoaderManager().initLoader(0, null, this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor so the list stops reading from a cursor the loader is about
        // to release.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor is not swapped in, so the rows already shown stay.
        if (cursor != null) {
            adapter.swapCursor(cursor);
        }

        // The ListView shows tvEmpty only while the adapter has no rows, so setting it on a null
        // or zero-row result is enough.
        if (cursor == null || cursor.getCount() <= 0)
            lvChats.setEmptyView(tvEmpty);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.home_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_search is handled, yet true is returned for every item.
        switch (item.getItemId()) {
            case R.id.action_search:

                if (searchHidden) {
                    showSearchBar();
                    searchHidden = false;
                } else {
                    // Clearing the text fires the TextWatcher, which reloads the full list before
                    // the field is hidden.
                    search_room.setText("");
                    hideSearchBar();
                    search_room.setVisibility(View.GONE);
                    searchHidden = true;
                }
                break;
        }

        return true;
    }

    @Override
    public void onSearchTextChanged(String strText) {
        if ((TextUtils.isEmpty(strText.toString()) || strText.toString().equals(""))) {
            getLoaderManager().restartLoader(0, null, RoomListFragment.this);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("searchString", strText.toString());
            getLoaderManager().restartLoader(0, bundle, RoomListFragment.this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hideSearchBar();
        // Clearing the text here also restarts loader 0 unfiltered, so the full list is shown on
        // return.
        search_room.setText("");
        searchHidden = true;


    }

    @Override
    public void onResume() {
        super.onResume();
        hideSearchBar();
        // The search field is hidden and cleared on every resume, before the listener is set up.
        search_room.setText("");
        search_room.setVisibility(View.GONE);

        // A new listener is built on each resume; onPause unregisters this same instance, so the
        // field must not be replaced in between.
        broadcastListener = new UpdatedFrndsPicBroadcastListener() {
            @Override
            public void onFrndsDpUpdated(String id, String name) {
                adapter.notifyDataSetChanged();
            }
        };

        // The root view must be focusable and focused for its key listener to receive key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Swallow the back key while this fragment is shown
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // True for both the down and up events of the back key; any other key returns
                // false and passes on.
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });


        BroadCastManager.getInstance().registerUpdatedFrndsPicListener(broadcastListener);


    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, matching the registration done in onResume.
        BroadCastManager.getInstance().unregisterUpdatedFrndsPicListener(broadcastListener);
        super.onPause();
    }

}
