/*
 * Shows the app's version on a screen whose up arrow closes it, and logs one analytics event each
 * time the screen is created.
 */
package org.zalvelor.surveymanager;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.zalvelor.surveymanager.constants.Analytics;
import org.zalvelor.surveymanager.utils.EventHelper;

/**
 * Shows the app's name and version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.nav_title_about);

        TextView version = findViewById(R.id.tv_version);
        try {
            // The version name comes from the installed package info. If the lookup fails, the
            // text view keeps its layout text and only a stack trace is printed.
            version.setText(getString(R.string.about_version, getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The event is logged with an empty bundle, so it carries no parameters.
        EventHelper.logEvent(this, new Analytics.Events().ON_ABOUT_US_PAGE_SELECTED, new Bundle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen, which returns to whatever screen opened it rather
        // than to a fixed parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
