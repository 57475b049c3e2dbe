/*
 * Hosts a single profile fragment below a toolbar. The launching intent's "fragment" extra picks
 * whether it shows the user's own profile or another user's. onCreate inflates the layout, binds
 * the views, sets up the toolbar with an up arrow and then puts the chosen fragment into
 * container_profile_main. Both leaving paths, the back key and the toolbar up arrow, report
 * RESULT_OK to the caller.
 */
package com.velvivik.sayhi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvivik.sayhi.fragment.BaseFragment;
import com.velvivik.sayhi.fragment.MyProfileFragment;
import com.velvivik.sayhi.fragment.OthersProfileFragment;
import com.velvivik.sayhi.util.FragmentUtil;
import com.velvivik.sayhi.R;

public class UsersProfileActivity extends BaseActivity {


    @Bind(R.id.container_profile_main)
    FrameLayout containerProfileMain;
    /**
     * Set only in onCreate. It stays null until an extra value of 1 or 2 picks a fragment.
     */
    BaseFragment currentFragment = null;
    String fragmentTag = null;
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.activity_users_profile)
    RelativeLayout activityUsersProfile;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Sets the result before the superclass finishes the activity, so the caller always sees
        // RESULT_OK on back.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_profile);
        // Must run after setContentView; the @Bind fields stay null until then, and the next line
        // reads toolbar.
        ButterKnife.bind(this);
        // getSupportActionBar on the next lines returns this toolbar only because it was installed
        // first.
        setSupportActionBar(toolbar);

        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is absent.
            int fragment = extras.getInt("fragment");
            // 1 = own profile, 2 = another user's profile
            if (fragment == 1) {
                currentFragment = new MyProfileFragment();
                fragmentTag = MyProfileFragment.class.getSimpleName();
            } else if (fragment == 2) {
                currentFragment = new OthersProfileFragment();
                fragmentTag = OthersProfileFragment.class.getSimpleName();
            }
            FragmentUtil.showFragment(getSupportFragmentManager(), fragmentTag,false, R.id.container_profile_main, currentFragment);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow gives the same RESULT_OK as the back key, so callers cannot tell
                // the two exits apart.
                setResult(Activity.RESULT_OK);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
