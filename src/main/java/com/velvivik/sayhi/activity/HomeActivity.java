/*
 * Main screen with a two-page pager of chat rooms and contacts under a tab bar. A floating search
 * bar's menu button opens a navigation drawer, whose list opens the profile, archived chats,
 * starred messages and settings screens or starts contact sync. Search text goes to
 * searchListener, which points at the page fragment of the selected tab. Focusing the search bar
 * slides the tab bar and pager up by the tab bar's height, and clearing focus empties the query
 * and slides them back. ChatService is started on create and on resume when it is not already
 * running.
 */
package com.velvivik.sayhi.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.velvivik.sayhi.adapter.HomePagerAdapter;
import com.velvivik.sayhi.adapter.NavigationItemsAdapter;
import com.velvivik.sayhi.fragment.ContactListFragment;
import com.velvivik.sayhi.fragment.RoomListFragment;
import com.velvivik.sayhi.service.ContactsSyncService;
import com.velvivik.sayhi.util.AppUtil;
import com.velvivik.sayhi.zchat.ChatService;
import com.velvivik.sayhi.R;

public class HomeActivity extends BaseActivity {

    //region variables
    private static final String TAG = HomeActivity.class.getSimpleName();

    private HomePagerAdapter pagerAdapter;
    private Typeface titleTypeface;
    /**
     * The page fragment that receives search queries; it is set to page 0 during pager setup and
     * switched whenever a tab is selected.
     */
    private OnSearchListener searchListener;
    private NavigationItemsAdapter navigationAdapter;

    private ListView navigationList;

    //endregion

    //region views
    @Bind(R.id.tabs)
    TabLayout mTabLayout;

    @Bind(R.id.viewpager)
    ViewPager mViewPager;

    @Bind(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @Bind(R.id.navigation_view)
    NavigationView mNavigationView;

    @Bind(R.id.floating_search_view)
    FloatingSearchView floating_search_view;

    //endregion

    //region override methods
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        // Loaded before setupViews because applyTabTypeface, run from setupTabs, uses it.
        titleTypeface = Typeface.createFromAsset(this.getAssets(), "font/RobotoB.ttf");

        // Checked here and again in onResume, so the service is started again if it stopped while
        // this screen was in the background.
        if (!AppUtil.isServiceRunning(this,ChatService.class))
            startService(new Intent(this,ChatService.class));

        setupViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is the profile screen opened from drawer item 0; on success the drawer list
        // is redrawn.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            navigationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppUtil.isServiceRunning(this,ChatService.class))
            startService(new Intent(this,ChatService.class));
    }

    //endregion

    //region private methods

    private void applyTabTypeface() {
        // Assumes the TabLayout's first child is the strip holding one ViewGroup per tab; every
        // TextView inside a tab gets the title typeface and the normal_size dimension as its text
        // size.
        ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(titleTypeface);
                    ((TextView) tabViewChild).setTextSize(getResources().getDimension(R.dimen.normal_size));
                }
            }
        }
    }

    private void setupTabs() {
        // Tabs exist only after setupWithViewPager in setupViews, so this runs after it; these
        // texts replace whatever titles the tabs were given there.
        mTabLayout.getTabAt(0).setText("CHATS");
        mTabLayout.getTabAt(1).setText("CONTACTS");
        applyTabTypeface();

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabIndex = tab.getPosition();

                // During a search, the old tab's fragment is first sent an empty query so it does
                // not stay filtered after the switch.
                if (floating_search_view.isSearchBarFocused()) if (searchListener != null) searchListener.onSearchTextChanged("");

                showTabBar();

                // Index 0 holds the RoomListFragment and index 1 the ContactListFragment, as added
                // in setupPager; the instanceof checks guard the casts.
                if (tabIndex == 0
                        && pagerAdapter != null
                        && pagerAdapter.getItem(tabIndex) instanceof RoomListFragment) {

                    searchListener = ((OnSearchListener) pagerAdapter.getItem(tabIndex));
                }

                if (tabIndex == 1
                        && pagerAdapter != null
                        && pagerAdapter.getItem(tabIndex) instanceof ContactListFragment) {

                    searchListener = ((OnSearchListener) pagerAdapter.getItem(tabIndex));
                }

                // Switching tabs ends an active search and hides the keyboard.
                if (floating_search_view.isSearchBarFocused()) {
                    floating_search_view.clearSearchFocus();
                    AppUtil.hideKeyboard(HomeActivity.this);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setupPager(ViewPager viewPager) {
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        // The order of addFragment fixes the tab indices that the tab listener relies on.
        pagerAdapter.addFragment(new RoomListFragment(), "ONE");
        pagerAdapter.addFragment(new ContactListFragment(), "TWO");

        // The cast requires the page-0 fragment to implement OnSearchListener; otherwise a
        // ClassCastException is thrown here.
        if (pagerAdapter != null) searchListener = (OnSearchListener) pagerAdapter.getItem(0);
        // With two pages, a limit of 2 keeps both fragments created while the other page is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
    }

    private void setupViews() {
        setupPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);

        floating_search_view.attachNavigationDrawerToMenuButton(mDrawerLayout);
        navigationList = (ListView) mNavigationView.findViewById(R.id.navigation_list);
        navigationAdapter= new NavigationItemsAdapter(this);
        navigationList.setAdapter(navigationAdapter);

        navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // The drawer starts closing first, and the chosen action runs 200 ms later on a
                // Handler.
                mDrawerLayout.closeDrawers();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Positions follow the order of items in the navigation list. Item 0 opens
                        // the profile with the "fragment" extra set to 1 and request 1000. Item 3
                        // starts ContactsSyncService only when it is not already running and opens
                        // no screen.
                        switch (position) {
                            case 0:
                                Intent profile = new Intent(HomeActivity.this, UsersProfileActivity.class);
                                profile.putExtra("fragment", 1);
                                startActivityForResult(profile, 1000);
                                break;

                            case 1:
                                openActivity(ArchivedChatsActivity.class);
                                break;

                            case 2:
                                openActivity(StarredMsgActivity.class);
                                break;

                            case 3:
                                if (!AppUtil.isServiceRunning(HomeActivity.this,ContactsSyncService.class))
                                    startService(new Intent(HomeActivity.this, ContactsSyncService.class));
                                break;

                            case 4:
                                openActivity(SettingsActivity.class);
                                break;
                        }
                    }
                }, 200);
            }
        });

        setupTabs();

        floating_search_view.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                hideTabBar();
            }

            @Override
            public void onFocusCleared() {
                // Clearing focus also empties the query and sends "" to the current page, so its
                // list is no longer filtered.
                floating_search_view.setSearchText("");

                if (searchListener != null) searchListener.onSearchTextChanged("");
                showTabBar();
            }
        });

        floating_search_view.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {
                Log.d(TAG, oldQuery + " " + newQuery);
                // Each change is forwarded to the current page; searchListener is already set by
                // setupPager.
                searchListener.onSearchTextChanged(newQuery);
            }
        });

        floating_search_view.setDismissOnOutsideClick(true);
    }

    /**
     * Slides the tab bar and pager back to their resting position over 100 ms and restores
     * elevation_size on the tab bar when the animation ends.
     */
    private void showTabBar() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(mTabLayout, "translationY", 0),
                ObjectAnimator.ofFloat(mViewPager, "translationY", 0));

        animatorSet.setDuration(100).start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                int normalSize = (int) getResources().getDimension(R.dimen.elevation_size);
                mTabLayout.setElevation(normalSize);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    private void hideTabBar() {
        // Elevation is lowered before the slide. Both views then move up by the tab bar's height:
        // a 144 px bar ends at translationY -144, and the pager moves up by the same 144 px.
        int smallSize = (int) getResources().getDimension(R.dimen.small_elevation_size);
        mTabLayout.setElevation(smallSize);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(mTabLayout, "translationY", -mTabLayout.getHeight()),
                ObjectAnimator.ofFloat(mViewPager, "translationY", -mTabLayout.getHeight()));

        animatorSet.setDuration(100).start();
    }
    //endregion

    //region internal interface
    public interface OnSearchListener {
        /**
         * Implemented by the page fragments that searchListener points at. Each change of query
         * text arrives here, and an empty string is sent when the search is cleared or the tab
         * changes during a search.
         */
        void onSearchTextChanged(String text);
    }
    //endregion
}
