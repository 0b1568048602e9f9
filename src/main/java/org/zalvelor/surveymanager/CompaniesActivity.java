/*
 * Reads the saved companies JSON into a list once in onCreate, logs how many companies there are,
 * and shows each row with its name and a logo file stored under the company's superAdminID.
 * Tapping a row saves that ID as the selected company and opens HomeActivity with the company name
 * and this class's simple name as the caller. The companies field is both the adapter's data and
 * the lookup for clicks, so a clicked position always matches the row shown.
 */
package org.zalvelor.surveymanager;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONException;
import org.json.JSONObject;
import org.zalvelor.surveymanager.constants.Analytics;
import org.zalvelor.surveymanager.model.Companies;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.EventHelper;
import org.zalvelor.surveymanager.utils.ImageStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lists the companies that Loadingscreen saved as "companiesList", each with its downloaded logo.
 * A pick becomes "selectedSuperAdminID" and opens HomeActivity for that company.
 */
public class CompaniesActivity extends BaseActivity {

    private final ArrayList<Companies> companies = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companies);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.select_organisation);

        try {
            // The stored value is a JSON object; its keys are ignored, and each value must hold
            // superAdminID, name and logo. A missing field throws, and the list keeps only the
            // companies read before the failure. A null stored value is caught too, which leaves
            // the list empty.
            JSONObject list = new JSONObject(AppPreference.getlist("companiesList"));
            Iterator<String> keys = list.keys();
            while (keys.hasNext()) {
                JSONObject company = list.getJSONObject(keys.next());
                companies.add(new Companies(company.getString("superAdminID"), company.getString("name"), company.getString("logo")));
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        Analytics.Properties properties = new Analytics.Properties();
        Bundle params = new Bundle();
        // The count is logged even when parsing failed; for example, it is 0 when no list is
        // stored.
        params.putInt(properties.EVENT, companies.size());
        EventHelper.logEvent(this, new Analytics.Events().NUMBER_OF_ORGS_DISPLAYED, params);

        // The ImageStorage instance is created before any row binds, ahead of the static
        // ImageStorage.getImage calls in getView.
        new ImageStorage(getApplicationContext());
        ListView listView = findViewById(R.id.lv_companies);
        listView.setAdapter(new ArrayAdapter<Companies>(this, R.layout.item_company, R.id.tv_company_name, companies) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Companies company = getItem(position);
                ((TextView) row.findViewById(R.id.tv_company_name)).setText(company.getCompanyName());
                ImageView logo = row.findViewById(R.id.iv_company_logo);
                File file = ImageStorage.getImage(company.getSuperAdminID() + ".png");
                // The placeholder is used when the company's logo value is empty or the file
                // <superAdminID>.png is absent; for example, an ID of 7 looks for 7.png.
                if (!company.getCompanyLogo().isEmpty() && file != null && file.exists()) {
                    // The bitmap is decoded from disk on every bind, including when a row is
                    // recycled.
                    logo.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                } else {
                    logo.setImageResource(R.drawable.company_logo_placeholder);
                }
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Companies company = companies.get(position);
                // savelist takes the value first and the key second.
                AppPreference.savelist(company.getSuperAdminID(), "selectedSuperAdminID");

                Analytics.Properties properties = new Analytics.Properties();
                Bundle params = new Bundle();
                params.putString(properties.SUPER_ADMIN_ID, company.getSuperAdminID());
                params.putString(properties.COMPANY_NAME, company.getCompanyName());
                EventHelper.logEvent(CompaniesActivity.this, new Analytics.Events().ON_ORG_SELECTED, params);

                Intent intent = new Intent(CompaniesActivity.this, HomeActivity.class);
                intent.putExtra("company_name", company.getCompanyName());
                intent.putExtra("callingActivity", CompaniesActivity.class.getSimpleName());
                startActivity(intent);
            }
        });
    }
}
