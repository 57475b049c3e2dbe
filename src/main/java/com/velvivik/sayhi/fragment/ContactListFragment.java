/*
 * Shows local contacts in a ListView fed by a cursor loader with id 0, which searches or lists
 * all. Search text arrives through onSearchTextChanged, which restarts the loader with or without
 * a "searchString" bundle, and onCreateLoader picks the query from that bundle. Tapping a contact
 * that has a profile opens a chat with it. While resumed, a sync receiver updates a progress line
 * that shows how far the friend search has gone.
 */
package com.velvivik.sayhi.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvivik.sayhi.R;
import com.velvivik.sayhi.activity.HomeActivity;
import com.velvivik.sayhi.adapter.ContactsAdapter;
import com.velvivik.sayhi.util.DBUtil;
import com.velvivik.sayhi.zBroadcast.BroadCastManager;
import com.velvivik.sayhi.zBroadcast.ContactsSyncStatusReceiver;
import com.velvivik.sayhi.zdb.dao.LocalContactDao;
import com.velvivik.sayhi.zdb.model.LocalContact;

public class ContactListFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener, LoaderManager.LoaderCallbacks<Cursor>, HomeActivity.OnSearchListener {

    @Bind(R.id.rv_contact_list)
    ListView mRecyclerView;

    @Bind(R.id.tv_contact_status)
    TextView tv_contact_status;

    private ContactsSyncStatusReceiver syncStatusReceiver;
    private ContactsAdapter adapter;

    public ContactListFragment() {

    }


    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // A bundle with a non-empty "searchString" selects the search query. No bundle means the
        // full contact list.
        if (null != bundle && !bundle.getString("searchString").isEmpty()){
            return LocalContactDao.createSearchLoader(bundle.getString("searchString"));
        } else{
            return LocalContactDao.createContactsLoader();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_contact_list,container,false);
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null result leaves the existing cursor shown.
        if (null != cursor){
            adapter.swapCursor(cursor);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is built here, after ButterKnife has bound the views in onCreateView, and
        // before initLoader so load callbacks find it set.
        adapter=new ContactsAdapter(activity);

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Cursor cursor = ((Cursor) adapterView.getItemAtPosition(i));
                LocalContact localContact = DBUtil.cursorToObject(cursor, LocalContact.class);
                // Contacts without a profile do nothing when tapped.
                if (localContact.get_profile() != null) {
                   activity.openChatRoom(localContact.get_id());
                }
            }
        });

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onSearchTextChanged(String newText) {
        // Empty or null text restarts with no bundle, which brings back the full list.
        if (!TextUtils.isEmpty(newText)){
            Bundle bundle = new Bundle();
            bundle.putString("searchString", newText);
            getLoaderManager().restartLoader(0, bundle, this);
        } else {
            getLoaderManager().restartLoader(0,null,this);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on each resume until a sync broadcast reports enough unsynced records.
        tv_contact_status.setVisibility(View.GONE);
        syncStatusReceiver=new ContactsSyncStatusReceiver() {
            @Override
            public void onSyncStatusChanged(int totalRecords, int syncedRecords) {
                // Hidden once at most two records remain. With totalRecords 10, synced 8 hides the
                // line and synced 7 shows 7*100/10 = 70%. Totals of 0 to 2 always hide it for
                // non-negative counts, so the division below never sees zero in that case.
                if (syncedRecords >= (totalRecords -2)) {
                    tv_contact_status.setVisibility(View.GONE);
                } else {
                    tv_contact_status.setVisibility(View.VISIBLE);
                    int percent = syncedRecords * 100 / totalRecords;
                    tv_contact_status.setText("Finding friends : "+percent + "% complete");
                }
            }
        };
        BroadCastManager.getInstance().registerContactsSyncListener(syncStatusReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver created in onResume(), so the two calls must stay paired.
        BroadCastManager.getInstance().unregisterContactsSyncListener(syncStatusReceiver);
    }
}
