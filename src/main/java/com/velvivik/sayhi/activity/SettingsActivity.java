/*
 * Settings screen that puts the bound toolbar in the action-bar role, with a title and an up
 * arrow, and shows a list backed by SettingsAdapter.
 */
package com.velvivik.sayhi.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvivik.sayhi.R;
import com.velvivik.sayhi.adapter.SettingsAdapter;

public class SettingsActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.ab_toolbar)
    AppBarLayout abToolbar;
    @Bind(R.id.lvItemSettings)
    ListView lvItemSettings;
    @Bind(R.id.activity_settings)
    RelativeLayout activitySettings;

    private SettingsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        // setSupportActionBar has to come first, because getSupportActionBar returns the toolbar's
        // bar only after it; the up arrow is then set on that bar.
        setSupportActionBar(toolbar);
        setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adapter = new SettingsAdapter(this);
        lvItemSettings.setAdapter(adapter);
        lvItemSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Clicks are told apart by row position, so each case number is tied to the row
                // order that SettingsAdapter produces.
                switch (position) {
                    case 0:
                        break;
                }
            }

        });
    }
}
