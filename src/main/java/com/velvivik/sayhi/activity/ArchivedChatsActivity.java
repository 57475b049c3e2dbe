/*
 * Shows archived chats by placing an ArchiveFragment, with isBackEnabled set to true, into the
 * main content area under a toolbar that has an up arrow.
 */
package com.velvivik.sayhi.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvivik.sayhi.fragment.ArchiveFragment;
import com.velvivik.sayhi.util.FragmentUtil;
import com.velvivik.sayhi.R;

public class ArchivedChatsActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archived_chats);
        // Must follow setContentView so the toolbar view exists when it is bound.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        setTitle("Archived Chats");
        // getSupportActionBar is non-null only because setSupportActionBar ran just above; the up
        // arrow is handled by BaseActivity, which finishes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = new Bundle();
        extras.putBoolean("isBackEnabled", true);
        ArchiveFragment archiveFragment = new ArchiveFragment();
        archiveFragment.setArguments(extras);

        FragmentUtil.showFragment(getSupportFragmentManager(),
                archiveFragment.getClass().getSimpleName(),
                false,
                R.id.main_activity_content,
                archiveFragment);
    }
}
