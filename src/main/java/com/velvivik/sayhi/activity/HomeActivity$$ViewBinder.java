/*
 * Looks up the tab bar, pager, drawer, navigation view and floating search view in a HomeActivity
 * layout by id and stores them in the matching fields. Unbind sets all five back to null so the
 * activity no longer holds them.
 */
package com.velvivik.sayhi.activity;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.velvivik.sayhi.R;

public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each findRequiredView throws on a missing id, naming the field in the message, so
        // binding stops at the first absent view while fields bound before it stay set; castView
        // casts to the field's type.
        view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
        target.mTabLayout = finder.castView(view, R.id.tabs, "field 'mTabLayout'");
        view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
        target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
        view = finder.findRequiredView(source, R.id.navigation_view, "field 'mNavigationView'");
        target.mNavigationView = finder.castView(view, R.id.navigation_view, "field 'mNavigationView'");
        view = finder.findRequiredView(source, R.id.floating_search_view, "field 'floating_search_view'");
        target.floating_search_view = finder.castView(view, R.id.floating_search_view, "field 'floating_search_view'");
    }

    @Override public void unbind(T target) {
        target.mTabLayout = null;
        target.mViewPager = null;
        target.mDrawerLayout = null;
        target.mNavigationView = null;
        target.floating_search_view = null;
    }
}
