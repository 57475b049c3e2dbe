/*
 * Base for app fragments: it stores the host activity as a BaseActivity in onCreate so subclasses
 * can reach it, and the cast throws if the host is another activity type.
 */
package com.velvivik.sayhi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velvivik.sayhi.activity.BaseActivity;

public abstract class BaseFragment extends Fragment {

    public BaseActivity activity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=(BaseActivity) getActivity();
    }

}
