/*
 * Wires the five view fields of a ContactHolder to their views inside one inflated contact row,
 * and later clears them. bind looks up each id in the source through the ButterKnife finder, casts
 * the view to the field's declared type and assigns it; unbind nulls the same fields so the holder
 * no longer points at the row's views.
 */
package com.velvivik.sayhi.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.velvivik.sayhi.R;

public class ContactsAdapter$ContactHolder$$ViewBinder<T extends ContactsAdapter.ContactHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field name when the id is absent from the row, so
        // a layout missing any of these ids fails here rather than at first use.
        view = finder.findRequiredView(source, R.id.mTvName, "field 'mTvName'");
        target.mTvName = finder.castView(view, R.id.mTvName, "field 'mTvName'");
        view = finder.findRequiredView(source, R.id.mTvPhone, "field 'mTvPhone'");
        target.mTvPhone = finder.castView(view, R.id.mTvPhone, "field 'mTvPhone'");
        view = finder.findRequiredView(source, R.id.tv_invite, "field 'tv_invite'");
        target.tv_invite = finder.castView(view, R.id.tv_invite, "field 'tv_invite'");
        view = finder.findRequiredView(source, R.id.iv_profile_img, "field 'iv_profile_img'");
        target.iv_profile_img = finder.castView(view, R.id.iv_profile_img, "field 'iv_profile_img'");
        view = finder.findRequiredView(source, R.id.rlMain, "field 'rlMain'");
        target.rlMain = finder.castView(view, R.id.rlMain, "field 'rlMain'");
    }

    @Override
    public void unbind(T target) {
        // Must cover every field that bind assigns; a field left out would keep pointing at the
        // old row's view.
        target.mTvName = null;
        target.mTvPhone = null;
        target.tv_invite = null;
        target.iv_profile_img = null;
        target.rlMain = null;
    }
}
