/*
 * Copies the toolbar view from an ArchivedChatsActivity layout into its field on bind and clears
 * that field on unbind.
 */
package com.velvivik.sayhi.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.velvivik.sayhi.R;

public class ArchivedChatsActivity$$ViewBinder<T extends ArchivedChatsActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Throws if the layout has no toolbar id; the quoted text names the field in that error.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    }

    @Override public void unbind(T target) {
        target.toolbar = null;
    }
}
