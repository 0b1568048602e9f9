/*
 * Offers four language choices. A tap stores the language code through LocaleHelper, logs the
 * change, and restarts the task at CompaniesActivity, so every screen is rebuilt in the new
 * language.
 */
package org.zalvelor.surveymanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.zalvelor.surveymanager.constants.Analytics;
import org.zalvelor.surveymanager.utils.EventHelper;

/**
 * Lets the user pick the app's language. The choice is stored through LocaleHelper, which
 * BaseActivity applies to every screen, and the app reopens at the home screen in that language.
 */
public class ChangeLanguageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.nav_title_language);

        languageButton(R.id.tv_english, "en");
        languageButton(R.id.tv_hindi, "hi");
        languageButton(R.id.tv_urdu, "ur");
        languageButton(R.id.tv_oriya, "or");
    }

    /**
     * Binds one view to one language code. The same code is stored as the locale and sent as the
     * LANGUAGE_CHANGED analytics parameter.
     */
    private void languageButton(int id, final String language) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The locale is stored before the restart, so the new screens pick it up when
                // BaseActivity.attachBaseContext runs.
                LocaleHelper.setLocale(ChangeLanguageActivity.this, language);
                Bundle params = new Bundle();
                params.putString(new Analytics.Properties().LANGUAGE_CHANGED, language);
                EventHelper.logEvent(ChangeLanguageActivity.this, new Analytics.Events().ON_LANGUAGE_CHANGED, params);

                Intent intent = new Intent(ChangeLanguageActivity.this, CompaniesActivity.class);
                // CLEAR_TASK together with NEW_TASK drops every open screen, so no screen keeps
                // text in the old language, and the task starts fresh at the organisation list.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow leaves without changing the language.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
