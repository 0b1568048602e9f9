/*
 * Runs the main screen after login. It sets up a drawer, two tabs for new and managed forms, and a
 * menu to sync, refresh and clear synced forms, and it checks the app version silently on each
 * start. Refresh posts the user token and device to the question-list endpoint. It flattens each
 * returned survey and its subforms into entries and many AppPreference keys, downloads one logo
 * per company, saves both lists and opens CompaniesActivity. Sync walks the pending forms the
 * Store keeps under S plus survey ID, uploads their blobs, patches the returned links into the
 * answers and posts each form. Accepted forms move to the Sy key, and the DispatchGroup in GCD1
 * closes the sync dialog once every form has finished.
 */
package org.zalvelor.surveymanager;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.jaredrummler.android.device.DeviceName;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalvelor.surveymanager.adapter.HomePagerAdapter;
import org.zalvelor.surveymanager.constants.Analytics;
import org.zalvelor.surveymanager.constants.AppConstant;
import org.zalvelor.surveymanager.fragments.ManageFragment;
import org.zalvelor.surveymanager.interfaces.CallbackInterface;
import org.zalvelor.surveymanager.interfaces.PermissionCallBack;
import org.zalvelor.surveymanager.interfaces.UploadCompleteCallbackInterface;
import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.model.DataManager;
import org.zalvelor.surveymanager.model.Profile;
import org.zalvelor.surveymanager.model.Questions;
import org.zalvelor.surveymanager.model.SurveyList;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.AppHelper;
import org.zalvelor.surveymanager.utils.AppUtil;
import org.zalvelor.surveymanager.utils.DataUtils;
import org.zalvelor.surveymanager.utils.DispatchGroup;
import org.zalvelor.surveymanager.utils.DownloadImages;
import org.zalvelor.surveymanager.utils.EventHelper;
import org.zalvelor.surveymanager.utils.ImageStorage;
import org.zalvelor.surveymanager.utils.Store;
import org.zalvelor.surveymanager.utils.UploadBlobsBeforeSync;
import org.zalvelor.surveymanager.utils.UploadImages;

public class HomeActivity extends BaseActivity {
    /**
     * Log tag used by SyncData when one snapshot child fails to parse.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Group for one sync run. startSync makes a fresh one per run, and pickupEachSurvey enters it
     * once per form. The finishing branches in pickupEachSurvey and startSingleSync leave it, and
     * its notify callback closes the sync dialog.
     */
    private DispatchGroup GCD1;
    /**
     * Company map built by a refresh and keyed by super admin ID. Each value holds name, logo and
     * superAdminID. The logo stays empty until that company's logo download succeeds, and the
     * whole object is saved as companiesList once all downloads have called back.
     */
    JSONObject companies;
    private String currentVersion;
    private String deviceID;
    /**
     * Reset to 0 when startSync begins and set to 1 when a list read, a reply parse or a sync
     * request fails.
     */
    int err;
    String fetchlisturl;
    String fetchquestionurl;
    private String latestVersion;
    private String packageName;
    RequestQueue requestQueue;
    RequestQueue requestQueue1;
    StringRequest stringRequest;
    /**
     * Super admin IDs from the last refresh, in first-seen order. An ID is added only when
     * companies lacks it, so there are no repeats and each company gets one logo download.
     */
    private ArrayList<String> superAdminIDs;
    /**
     * Surveys parsed from the stored surveyList when the user removes synced data.
     */
    private SurveyList[] surveyLists;
    String syncurl;
    String url;
    String url1;
    String localURLToGetQuestionsList;
    String localURLToLatestVersion;
    /**
     * Initial Volley timeout in milliseconds (500 s). With DefaultRetryPolicy(timeout, 1, 1.0f) a
     * request gets one retry, and its timeout grows by 1.0 times itself, so the retry may wait up
     * to 1000000 ms.
     */
    int timeout = 500000;
    /**
     * Text flag copied from the version response. Only the exact value true hides the Cancel
     * button in showUpdateDialog.
     */
    private String forceUpdate = "false";
    private String s3Bucketname = "survey-manager";
    private String s3BucketPath = "userProfiles";
    /**
     * Filled by AWSS3Setup from the bucket name and path. Company logos are fetched from publicURL
     * plus a slash plus the super admin ID.
     */
    private String publicURL = "";
    /**
     * onCreate appends the Cognito user token, so the name differs per user; for example, token
     * abc gives Blobs followed by abc.
     */
    private String BLOB_APP_PREF_NAME = "Blobs";


    /**
     * Reacts to the local OnProfileImageChanged broadcast by redrawing the drawer header picture
     * from the saved profile. A changed picture therefore shows without recreating the activity.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NavigationView navigationView = findViewById(R.id.nav_view);
            Profile userObj = AppPreference.getUserProfile();
            View navigationHeaderView = navigationView.getHeaderView(0);
            SetUpProfilePicture(userObj,navigationHeaderView);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The title is the company_name extra when it is present and non-empty, and the app name
        // otherwise.
        String companyName = intent.getStringExtra("company_name");
        if (companyName != null && !companyName.isEmpty()){
            setTitle(companyName);
        }else {
            setTitle(R.string.app_name);
        }
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Endpoints used in turn by startSingleSync, the Refresh menu action and checkForUpdates.
        syncurl = "https://api.surveysync.example/syncQnrData";
        localURLToGetQuestionsList = "https://api.surveysync.example/getQuestionList";
        localURLToLatestVersion = "https://api.surveysync.example/getLatestVersion";

        // Read once here and sent with every sync request; the refresh request reads the ID again
        // inside getParams.
        deviceID = AppHelper.getDeviceID();
        BLOB_APP_PREF_NAME = BLOB_APP_PREF_NAME + AppPreference.getCognitoUserToken();
        // Must run before any Refresh, because the logo URLs are built from publicURL.
        AWSS3Setup();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);

        // Drawer items open another activity, switch the home tab (0 for survey forms, 1 for
        // manage) or ask to log out. The drawer closes after any item, and returning true marks
        // the item as handled.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.nav_profile) {
                    Intent i = new Intent(getApplicationContext(), userAccount.class);
                    startActivity(i);
                } else if (id == R.id.nav_survey) {
                    // Select tab for survey
                    TabLayout tabLayout = findViewById(R.id.tl_title);
                    TabLayout.Tab tab = tabLayout.getTabAt(0);
                    if (tab != null) {
                        tab.select();
                    }
                } else if (id == R.id.nav_about) {
                    Intent i = new Intent(getApplicationContext(), AboutUsActivity.class);
                    startActivity(i);
                } else if (id == R.id.nav_manage) {
                    // select tab for manage
                    TabLayout tabLayout = findViewById(R.id.tl_title);
                    TabLayout.Tab tab = tabLayout.getTabAt(1);
                    if (tab != null) {
                        tab.select();
                    }
                } else if (id == R.id.nav_language){
                    Intent i = new Intent(getApplicationContext(), ChangeLanguageActivity.class);
                    startActivity(i);
                } else if (id == R.id.nav_logout) {
                    // Logout needs network. Without it the user stays logged in and only sees an
                    // error.
                    AlertDialog.Builder logOut = new AlertDialog.Builder(HomeActivity.this);
                    logOut.setTitle("Log Out");
                    logOut.setMessage("Are you sure you want to Log Out?");
                    logOut.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Check for Internet Connectivity
                            if (AppUtil.isNetworkAvailable(getApplicationContext())) {
                                AppPreference.logout();
                                // Besides AppPreference.logout, the cached survey and company
                                // lists are removed from the default shared preferences, so they
                                // are not shown after the next login.
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                preferences.edit().remove("surveyList").apply();
                                preferences.edit().remove("companiesList").apply();
                                Toast.makeText(getApplicationContext(), getString(R.string.logged_out), Toast.LENGTH_LONG).show();
                                String event = new Analytics.Events().ON_LOGOUT;
                                Analytics.Properties property = new Analytics.Properties();
                                Bundle bundle = new Bundle();
                                bundle.putString(property.EVENT,event);
                                EventHelper.logEvent(getApplicationContext(),event,bundle);
                                Intent i = new Intent(HomeActivity.this, LoginActivity.class);
                                // NEW_TASK with CLEAR_TASK empties the back stack, so Back on the
                                // login screen cannot return to this activity.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish();
                            } else {
                                AppUtil.showErrorDialog(HomeActivity.this, getString(R.string.no_internet));
                            }
                        }
                    });
                    logOut.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    logOut.show();
                }
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        // Further endpoints come from string resources rather than the literals above.
        url = getString(R.string.url);
        url1 = getString(R.string.url1);
        fetchlisturl = getString(R.string.fetchlist);
        fetchquestionurl = getString(R.string.fetchquestion);

        if (Build.VERSION.SDK_INT > 9) {

            // permitAll lifts the StrictMode limits on the main thread. Disk and network calls
            // this activity makes on the UI thread are then not flagged, such as decoding the
            // header bitmap or reading a saved form file in startSingleSync.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        //set up the view pager
        ViewPager viewPager = findViewById(R.id.vp_home);
        // The pager adapter supplies the pages, and setupWithViewPager below gives them matching
        // tabs.
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), this));

        TabLayout tabLayout = findViewById(R.id.tl_title);
        tabLayout.setupWithViewPager(viewPager);
        // Logs which tab was picked: position 0 as the new-forms page and 1 as the manage-forms
        // page. Any other position logs nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                Analytics.Events events = new Analytics.Events();
                Analytics.Properties properties = new Analytics.Properties();
                Analytics.Pages pages = new Analytics.Pages();
                String event = events.ON_TAB_SELECTED;
                Bundle bundle = new Bundle();
                switch (position){
                    case 0:
                        bundle.putString(properties.TAB_SELECTED,pages.NEW_FORMS);
                        EventHelper.logEvent(HomeActivity.this,event,bundle);
                        break;

                    case 1:
                        bundle.putString(properties.TAB_SELECTED,pages.MANAGE_FORMS);
                        EventHelper.logEvent(HomeActivity.this,event,bundle);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Name and mobile number overwrite the header texts only when non-empty, so the layout's
        // own texts stay otherwise.
        if(AppPreference.getUserProfile() != null){
            Profile userObj = AppPreference.getUserProfile();
            View navigationHeaderView = navigationView.getHeaderView(0);
            if(!TextUtils.isEmpty(userObj.getName())) ((TextView) navigationHeaderView.findViewById(R.id.full_name)).setText(userObj.getName());
            if(!TextUtils.isEmpty(userObj.getMobileNumber())) ((TextView) navigationHeaderView.findViewById(R.id.et_username)).setText(userObj.getMobileNumber());
            SetUpProfilePicture(userObj,navigationHeaderView);
        }
        // The receiver listens on the local broadcast manager only, so just broadcasts sent inside
        // the app with this action reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("OnProfileImageChanged"));

        // Upload Profile Pic when in method onCreate in HomeActivity
        if (AppUtil.isNetworkAvailable(HomeActivity.this) && AppPreference.getUserProfile() != null) {
            Profile userProfile = AppPreference.getUserProfile();
            Boolean iscached = userProfile.getProfilePicSyncStatus();
            CognitoUserPool userPool = AppHelper.getUserPool(getApplicationContext());
            if (!iscached){
                if(userPool != null) {
                    if(userProfile.getProfilePicPath() != null && !userProfile.getProfilePicPath().isEmpty()) {
                        UploadImages uploadImages = new UploadImages(getApplicationContext(), userPool);
                        uploadImages.execute();
                    }
                }
            }
        }

        // Auto refresh on/off state, stored per user
        Switch autoRefreshToggle = findViewById(R.id.auto_refresh_on_off);
        // The switch may be absent from the layout, hence the null check. Its state is stored per
        // user under AutoRefreshState_ plus the Cognito token; for example, token abc gives the
        // key AutoRefreshState_abc.
        if (autoRefreshToggle != null){
            final String key = String.format("%s_%s", "AutoRefreshState", AppPreference.getCognitoUserToken());
            autoRefreshToggle.setChecked(AppPreference.getAutoRefreshState(key));
            autoRefreshToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each change is saved at once and logged with the new on or off value.
                    AppPreference.setAutoRefreshState(key, isChecked);
                    String event = new Analytics.Events().ON_AUTO_REFRESH_SETTING_CHANGED;
                    Analytics.Properties properties = new Analytics.Properties();
                    Bundle bundle = new Bundle();
                    bundle.putString(properties.EVENT,event);
                    bundle.putBoolean(properties.ENABLED,isChecked);
                    EventHelper.logEvent(HomeActivity.this,event,bundle);
                }
            });
        }
    }

    /**
     * Shows the cached picture named by the Cognito token plus .png, found through ImageStorage,
     * in the drawer header. It does anything only when the profile has a picture path. If the file
     * is missing or cannot be decoded, the default user drawable is shown, and with no path the
     * view keeps whatever image it had.
     */
    private void SetUpProfilePicture(Profile userObj, View navigationHeaderView) {
        String profilePicPath = userObj.getProfilePicPath();
        if (profilePicPath != null && !profilePicPath.equalsIgnoreCase("")){
            String sourceFileName =  AppPreference.getCognitoUserToken() + ".png";
            CircleImageView circleImageView = navigationHeaderView.findViewById(R.id.imageView);
            File fileObj = new ImageStorage(getApplicationContext()).getImage(sourceFileName);
            if(fileObj != null){
                String path= fileObj.getAbsolutePath();
                Bitmap bmp = BitmapFactory.decodeFile(path);
                if (bmp != null) {
                    circleImageView.setImageBitmap(bmp);
                } else {
                    circleImageView.setImageDrawable(getDrawable(R.drawable.user));
                }
            }else {
                circleImageView.setImageDrawable(getDrawable(R.drawable.user));
            }
        }
    }

    /**
     * Store.init runs on every start, before the menu handlers call Store.instance(). The version
     * check then runs in silent mode (start 1).
     */
    @Override
    protected void onStart() {
        super.onStart();
        Store.init(getApplicationContext());
        checkForUpdates(1);
    }

    /**
     * Builds publicURL from s3Bucketname and s3BucketPath. Changing either field moves where the
     * refresh looks for company logos.
     */
    private void AWSS3Setup() {
        // Public S3 URL under which the profile and company images are stored
        publicURL = "https://" + s3Bucketname + ".s3.amazonaws.com/" + s3BucketPath;
    }

    /**
     * Reads the Firebase node under /1/Response/ plus the Firebase user token once, not as a live
     * listener. It hands the snapshot to SyncData to process off the UI thread, and a cancelled
     * read shows the database error in a dialog.
     */
    private void fetchSyncData() {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference dbr;

        dbr = database.getReference().child("/1/Response/" + AppPreference.getFirebaseUserToken());

        dbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                new SyncData().execute(dataSnapshot, null, null);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                AppUtil.showErrorDialog(HomeActivity.this, databaseError.toString());
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Handles sync, refresh and remove. The sync branch has no return of its own, so once it has
     * started, control falls through to the final super call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Captured as final so the refresh request's getParams can send it later on Volley's
        // thread.
        final String sub = AppPreference.getCognitoUserToken();
        if (id == R.id.sync) {
            if (AppUtil.isNetworkAvailable(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), getString(R.string.sync_progress), Toast.LENGTH_SHORT).show();
                // Sync starts only once read/write permission is granted. A refusal ends quietly
                // after the progress toast was already shown.
                requestReadWritePermission(new PermissionCallBack() {
                    @Override
                    public void permissionGranted(boolean granted) {
                        if (!granted)
                            return;
                        String event = new Analytics.Events().SYNC_ALL;
                        Analytics.Properties properties = new Analytics.Properties();
                        Bundle bundle = new Bundle();
                        bundle.putString(properties.EVENT,event);
                        EventHelper.logEvent(HomeActivity.this,event,bundle);
                        startSync();
                    }
                });
            } else {
                AppUtil.showErrorDialog(this, getString(R.string.no_internet));
            }
        }

        if (id == R.id.Refresh) {
            if (AppUtil.isNetworkAvailable(getApplicationContext())) {
                String event = new Analytics.Events().MANUAL_REFRESH_SURVEYS;
                Analytics.Properties properties = new Analytics.Properties();
                Bundle bundle = new Bundle();
                bundle.putString(properties.EVENT,event);
                EventHelper.logEvent(getApplicationContext(),event,bundle);
                // The progress dialog stays up until every logo download has called back or the
                // request fails.
                showProgressDialog();
                // Volley sends the getParams map as a form-encoded POST body. The reply is a JSON
                // array with one entry per survey.
                stringRequest = new StringRequest(Request.Method.POST, localURLToGetQuestionsList,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                // Flat list of survey entries, each master survey followed by its
                                // subforms, saved as surveyList for the tabs and for sync.
                                ArrayList<JSONObject> main_list = new ArrayList<>();
                                companies = new JSONObject();
                                // Created before the try, so a response that is not a JSON array
                                // leaves it empty and no logo download starts.
                                superAdminIDs = new ArrayList<>();
                                try {
                                    // Each outer element is itself a JSON array held as text and
                                    // parsed again into ques. Columns read below: 0 question list,
                                    // 1 anomaly, 2 cascade, 3 name, 5 user created time, 6 survey
                                    // ID, 7 admin ID, 11 subforms, 12 geolocations, 13 locked
                                    // flag, 14 super admin name, 15 super admin ID, 16 company
                                    // name, 18 version.
                                    JSONArray Jarray = new JSONArray(response);
                                    for (int i = 0; i < Jarray.length(); i++) {
                                        JSONArray ques = new JSONArray(Jarray.getString(i));
                                        JSONObject surveyEntry = new JSONObject();
                                        String list_id = ques.getString(0);
                                        // An entry whose question list is null is skipped
                                        // entirely, so it adds no entry, no company and no saved
                                        // keys.
                                        if (!ques.isNull(0)) {
                                            String anm = ques.getString(1);
                                            String cscd = ques.getString(2);
                                            String SurveyName = ques.getString(3);
                                            String createdAt = ques.getString(5); //userCreatedAt
                                            String surveyID = ques.getString(6);
                                            String sech = ques.getString(7);
                                            Boolean isSurveyLocked = false;
                                            String superAdminName = (!ques.isNull(14)) ? ques.getString(14) : "";
                                            String superAdminID = (!ques.isNull(15)) ? ques.getString(15) : "";
                                            String companyName = (!ques.isNull(16)) ? ques.getString(16) : "";
                                            String geoLocations = "";
                                            // A missing version defaults to v0, which gives keys
                                            // such as 42_v0 for survey 42.
                                            String latestViersionNumber = (!ques.isNull(18)) ? ques.getString(18) : "v0";

                                            // Geolocations are kept as JSON text, or as an empty
                                            // string when column 12 is null.
                                            if (!ques.isNull(12)) {
                                                geoLocations = ques.getJSONObject(12).toString();
                                                surveyEntry.put("GeoLocations", geoLocations);
                                            } else {
                                                surveyEntry.put("GeoLocations", "");
                                            }

                                            if (!ques.isNull(13)) {
                                                isSurveyLocked = ques.getBoolean(13);
                                            }

                                            // A company is registered the first time its super
                                            // admin ID appears. Later surveys of the same company
                                            // reuse it, so each company is downloaded once.
                                            if (!ques.isNull(15) ) {
                                                superAdminID = ques.getString(15);
                                                if (!companies.has(superAdminID)){
                                                    superAdminIDs.add(superAdminID);
                                                    JSONObject companyInstance = new JSONObject();
                                                    companyInstance.put("name",companyName);
                                                    companyInstance.put("logo", "");
                                                    companyInstance.put("superAdminID", superAdminID);

                                                    companies.put(superAdminID, companyInstance);
                                                }
                                            }
                                            // Keys for survey 42 at version v3: versionKey is
                                            // 42_v3, the question list goes under 42_v3list and
                                            // the cascade under 42_v3cascade, while the anomaly
                                            // goes under 42anomaly and the created time under
                                            // 42createdAt. pickupEachSurvey and startSingleSync
                                            // read the list back through the same survey ID,
                                            // version and list key.
                                            String versionKey = String.format("%s_%s", surveyID, latestViersionNumber);
                                            AppPreference.savelatestVersion(surveyID, latestViersionNumber);
                                            AppPreference.saveadminID(sech, surveyID);
                                            AppPreference.saveSuperAdminID("superAdminID" + surveyID, superAdminID);
                                            AppPreference.saveSuperAdminName("superAdminName" + surveyID, superAdminName);
                                            AppPreference.savelist(list_id, versionKey + "list");
                                            AppPreference.saveanomaly(anm, surveyID + "anomaly");
                                            AppPreference.savecascade(cscd, versionKey + "cascade");
                                            AppPreference.saveUserCreatedAt(createdAt, surveyID + "createdAt");

                                            surveyEntry.put("Survey_Name", SurveyName);
                                            surveyEntry.put("SurveyID", surveyID);
                                            surveyEntry.put("SurveyLocked",isSurveyLocked);
                                            Boolean groups = false;
                                            Integer subforms = 0;
                                            // NQuestions counts the master questions plus every
                                            // subform's. For example, 10 master questions with
                                            // subforms of 4 and 6 give NQuestions 20,
                                            // TotalQuestionInMasterForm 10 and SubForms 2.
                                            Integer Nquestions = 0;
                                            Nquestions += ques.getJSONArray(0).length();
                                            Integer masterFormQuestions = Nquestions;
                                            // A JSON null in column 11 reads back from getString
                                            // as the text null, which marks a survey without
                                            // subforms.
                                            if (ques.getString(11).equals("null")) {
                                                groups = false;
                                            } else {
                                                groups = true;
                                                subforms = ques.getJSONArray(11).length();
                                                Integer n = 0;
                                                JSONArray subformArray = ques.getJSONArray(11);
                                                JSONArray subQIDs = new JSONArray();
                                                while (n < subforms) {
                                                    // Each subform is re-parsed as its own object. Its
                                                    // qID is collected in order, and the IDs are stored
                                                    // as JSON text under SubQIDs.
                                                    JSONObject temp = new JSONObject(subformArray.getJSONObject(n).toString());
                                                    Nquestions += temp.getJSONArray("question").length();
                                                    n += 1;
                                                    subQIDs.put(temp.getString("qID"));
                                                }
                                                surveyEntry.put("SubQIDs", subQIDs.toString());
                                            }
                                            surveyEntry.put("version", latestViersionNumber);
                                            surveyEntry.put("Is_Grouped", groups);
                                            surveyEntry.put("SubForms", subforms);
                                            surveyEntry.put("NQuestions", Nquestions);
                                            surveyEntry.put("TotalQuestionInMasterForm", masterFormQuestions);
                                            surveyEntry.put("IsASubform", false);
                                            main_list.add(surveyEntry);
                                            // Each subform becomes its own entry right after its
                                            // master. It inherits the master's lock flag, super
                                            // admin ID and name, points ParentQID at the master
                                            // survey and starts with zero answered questions.
                                            if (groups) {
                                                Integer n = 0;
                                                while (n < subforms) {
                                                    JSONObject temp = new JSONObject(ques.getJSONArray(11).getString(n));
                                                    JSONObject subForm = new JSONObject();
                                                    String question = temp.getString("question");
                                                    if (question != null) {
                                                        String anamoly = temp.getString("anamoly");
                                                        String cascadeLocation = temp.getString("cascadeLocation");
                                                        String linksurveyName = temp.getString("surveyName");
                                                        String linkcreatedAt = temp.getString("createdAt");
                                                        String linksurveyID = temp.getString("qID");
                                                        String linksech = temp.getString("adminID");
                                                        String linksubformversion = "v" + "0";
                                                        // The subform version defaults to v0 when the
                                                        // version key is absent, so its keys look like
                                                        // 77_v0list.
                                                        if (temp.has("version") && temp.getString("version") != null) {
                                                            linksubformversion = temp.getString("version");

                                                        }
                                                        String linksubformName = String.format("%s_%s", linksurveyID, linksubformversion);
                                                        AppPreference.savelatestVersion(linksurveyID, linksubformversion);
                                                        AppPreference.saveadminID(linksech, linksurveyID);
                                                        AppPreference.saveSuperAdminID("superAdminID" + linksurveyID, superAdminID);
                                                        AppPreference.saveSuperAdminName("superAdminName" + linksurveyID, superAdminName);
                                                        AppPreference.savelist(question, linksubformName + "list");
                                                        AppPreference.saveanomaly(anamoly, linksurveyID + "anomaly");
                                                        AppPreference.savecascade(cascadeLocation, linksubformName + "cascade");
                                                        AppPreference.saveUserCreatedAt(linkcreatedAt, linksurveyID + "createdAt");

                                                        subForm.put("Survey_Name", linksurveyName);
                                                        subForm.put("SurveyID", linksurveyID);
                                                        subForm.put("SurveyLocked", isSurveyLocked);
                                                        Boolean groups1 = false;
                                                        Integer subforms1 = 0;
                                                        Integer Nquestions1 = 0;
                                                        // A subform entry counts only its own questions and
                                                        // reports no groups or nested subforms.
                                                        Nquestions1 += temp.getJSONArray("question").length();
                                                        subForm.put("Is_Grouped", groups1);
                                                        subForm.put("SubForms", subforms1);
                                                        subForm.put("NQuestions", Nquestions1);
                                                        subForm.put("TotalQuestionInMasterForm", Nquestions1);
                                                        subForm.put("IsASubform", true);
                                                        subForm.put("ParentQID", surveyID);
                                                        subForm.put("TotalQuestionsAnswered", 0);
                                                        subForm.put("version", linksubformversion);
                                                        main_list.add(subForm);
                                                    }
                                                    n += 1;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.d("res", e.getMessage());
                                }
                                // Saved before the logos are fetched, so the survey list is stored
                                // even when a download never finishes.
                                AppPreference.savelist(main_list.toString(), "surveyList");

                                int size = superAdminIDs.size();
                                // One enter per company before its download and one leave in
                                // either callback. The notify runnable then saves the companies
                                // and opens CompaniesActivity; with no super admin IDs no enter is
                                // made.
                                DispatchGroup GCD = new DispatchGroup();

                                for (int i = 0; i < size; i++){
                                    GCD.enter();
                                    // Declared inside the loop so each callback captures its own
                                    // ID and URL and updates its own company.
                                    final String superAdminID = superAdminIDs.get(i);
                                    final String s3ImageURL = publicURL+"/"+superAdminID;
                                    DownloadImages downloadFromS3 = new DownloadImages(s3ImageURL, superAdminID, getApplicationContext());
                                    downloadFromS3.download(new CallbackInterface() {
                                        @Override
                                        public void onSuccess(String publicPath) {
                                            try {
                                                JSONObject companyJSON = companies.getJSONObject(superAdminID);
                                                // On success the logo field is set to the S3 URL,
                                                // not to the path passed to the callback.
                                                companyJSON.put("logo",s3ImageURL);
                                                companies.put(superAdminID,companyJSON);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            GCD.leave();
                                        }

                                        @Override
                                        public void onFailure(String reason) {
                                            GCD.leave();
                                        }
                                    });
                                }

                                GCD.notify(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs after the downloads, so companiesList carries
                                        // whichever logos succeeded; failed ones keep an empty
                                        // logo.
                                        AppPreference.savelist(companies.toString(), "companiesList");

                                        Intent i = new Intent(getApplicationContext(), CompaniesActivity.class);
                                        hideProgressDialog();
                                        // The company list replaces this screen; finish removes
                                        // the home screen from the back stack.
                                        startActivity(i);
                                        finish();
                                    }
                                });

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("Error", error.toString());
                                hideProgressDialog();
                                AppUtil.showErrorDialog(HomeActivity.this, "Error getting questions");
                            }
                        }) {
                    @Override
                    public Map<String, String> getParams() {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("sub", sub);
                        map.put("deviceid", AppHelper.getDeviceID());
                        map.put("deviceName", DeviceName.getDeviceName());

                        return map;
                    }
                };

                // One retry, with a timeout of 500 s first and 1000 s on the retry.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0f));

                // A new request queue is created for each refresh.
                requestQueue = Volley.newRequestQueue(getApplicationContext());
                requestQueue.add(stringRequest);
            } else {
                AppUtil.showErrorDialog(this, getString(R.string.no_internet));
            }

            return true;
        }

        // Clears only the synced copies: for each survey in the stored list, the Store entry under
        // Sy plus its ID is cleared, while pending forms under S stay.
        if (id == R.id.remove) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Remove Data");
            alert.setMessage("Are you sure?");
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    try {
                        String str = AppPreference.getlist("surveyList");
                        surveyLists = AppUtil.getObjectViaJson(getApplicationContext(), str, SurveyList[].class);

                        for (SurveyList eachSurvey : surveyLists) {
                            final String iSurveyID = "Sy" + eachSurvey.getSurveyID();
                            Store.instance().clearsync(iSurveyID);
                        }
                        // The manage tab's adapter is a static field on ManageFragment and is told
                        // to redraw after clearing.
                        ManageFragment.surveyListAdapter.notifyDataSetChanged();
                        Toast.makeText(getApplicationContext(), "Synced Data Removed", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.d("exception", e.getMessage());
                        Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_SHORT).show();
                    }
                    String event = new Analytics.Events().REMOVE_SYNCED_SURVEYS;
                    Analytics.Properties properties = new Analytics.Properties();
                    Bundle bundle = new Bundle();
                    bundle.putString(properties.EVENT,event);
                    EventHelper.logEvent(getApplicationContext(),event,bundle);
                }
            });

            alert.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            alert.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts one sync run over all pending forms. It reads the stored surveyList and copies each
     * survey's pending map from the Store key S plus survey ID. It then hands each form to
     * pickupEachSurvey with the super admin ID and name saved for that survey at refresh. When at
     * least one form was found, GCD1's notify closes the sync dialog with a completion toast;
     * otherwise the dialog closes at once with a no-surveys toast.
     */
    private void startSync() {
        err = 0;
        PendingRequests pendingRequests = new PendingRequests();
        final String sub = AppPreference.getCognitoUserToken();
        if (AppUtil.isNetworkAvailable(getApplicationContext())) {
            try {
                showSyncDialog();

                String str = AppPreference.getlist("surveyList");

                // A fresh group per run, assigned before any form is picked up, because
                // pickupEachSurvey and startSingleSync use the field directly.
                GCD1 = new DispatchGroup();
                SurveyList[] storedSurveys = AppUtil.getObjectViaJson(getApplicationContext(), str, SurveyList[].class);
                boolean _surveysPresent = false;
                for (SurveyList eachSurvey : storedSurveys) {

                    Map<String, DataCollect> mapDC = null;
                    if (Store.instance().containsKey("S" + eachSurvey.getSurveyID())) {
                        // The loop walks a new HashMap copy, so forms that later move from S to Sy
                        // in the Store do not change the map being iterated.
                        mapDC = new HashMap<String, DataCollect>((Map<String, DataCollect>) Store.instance().get("S" + eachSurvey.getSurveyID()));
                    }
                    // Surveys with no pending forms are skipped and do not count towards
                    // _surveysPresent.
                    if (mapDC == null || mapDC.isEmpty()) {
                        continue;
                    }
                    // The survey's own ID is the suffix of the superAdminID and superAdminName
                    // keys saved at refresh. A missing value leaves an empty string.
                    String superAdminID = eachSurvey.getSurveyID();
                    String superAdminIDTmp = AppPreference.getSuperAdminID("superAdminID"+superAdminID);
                    String superAdminIDFinalTmp = "";
                    String superAdminNameTmp = "";

                    if (superAdminIDTmp != null){
                        superAdminIDFinalTmp = AppPreference.getSuperAdminID("superAdminID"+superAdminID);
                    }
                    if (AppPreference.getSuperAdminID("superAdminName"+superAdminID) != null){
                        superAdminNameTmp = AppPreference.getSuperAdminID("superAdminName"+superAdminID);
                    }

                    for (Map.Entry<String, DataCollect> dataCollectEntry : mapDC.entrySet()) {
                        DataCollect dc = dataCollectEntry.getValue();
                        pickupEachSurvey(dc,superAdminIDFinalTmp,superAdminNameTmp,eachSurvey.getSurveyID());
                        _surveysPresent = true; // If the forms to sync are present continue the sync logic
                    }
                }

                if (_surveysPresent) {

                    // The callback is registered only after all forms have entered GCD1 in the
                    // loop above.
                    GCD1.notify(new Runnable() {
                        @Override
                        public void run() {
                            hideSyncDialog();
                            Toast.makeText(getApplicationContext(), getString(R.string.sync_completed), Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    hideSyncDialog();
                    Toast.makeText(getApplicationContext(), getString(R.string.no_surveys_to_sync), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // An exception while walking the list sets err, closes the dialog and asks the
                // user to try again.
                err = 1;
                hideSyncDialog();
                e.printStackTrace();
                AppUtil.showErrorDialog(HomeActivity.this, getString(R.string.try_again));
            }
        } else {
            AppUtil.showErrorDialog(this, getString(R.string.no_internet));
        }


    }

    /**
     * Enters GCD1 for this form and loads the question list of the form's latest version.
     * UploadBlobsBeforeSync then uploads the form's files, with four empty maps passed in. The
     * callback runs on the UI thread: a null result leaves GCD1 and skips the form, otherwise
     * startSingleSync owns the leave. Offline, no enter is made; the dialog closes and an error
     * shows.
     */
    private void pickupEachSurvey(DataCollect dc, String superAdminID, String superAdminName, String surveyID) {
        if (AppUtil.isNetworkAvailable(this)) {
            GCD1.enter();
            try {
                String iSurveyID = dc.getSurveyType();
                // The form's survey type is used as the survey ID, so the key becomes, for
                // example, 42_v3, and the list is read from 42_v3list.
                String iSurveyLatestVersion = String.format("%s_%s", iSurveyID, AppPreference.getlatestVersion(iSurveyID));
                String str = AppPreference.getlist(iSurveyLatestVersion + "list");
                System.out.println(str);
                Questions[] list = AppUtil.getObjectViaJson(getApplicationContext(), str, Questions[].class);
                ArrayList<Questions> questionsArrayList = new ArrayList<>(Arrays.asList(list));
                UploadBlobsBeforeSync uploadTask = new UploadBlobsBeforeSync(this);
                HashMap<String, String> emptyMap = new HashMap<>();
                // The uploader receives a copy of the question list, so it cannot change
                // questionsArrayList.
                uploadTask.uploadBlobsBeforeSync(dc, new ArrayList<>(questionsArrayList), emptyMap, emptyMap, emptyMap, emptyMap, new UploadCompleteCallbackInterface() {
                    @Override
                    public void onComplete(final JSONObject sfieldsObj) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (sfieldsObj != null) {
                                    startSingleSync(dc, sfieldsObj, superAdminID, superAdminName, surveyID);
                                } else {
                                    GCD1.leave();
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                GCD1.leave();
            }
        } else {
            hideSyncDialog();
            AppUtil.showErrorDialog(this, getString(R.string.no_internet));
        }

    }

    /**
     * Serialises one form and posts it to the sync endpoint. It loads the full answers from disk,
     * adds totals, and replaces the answers that have uploaded files with their links. Only a
     * reply whose success field reads true moves the form to the synced key. Its branches that end
     * without a request, or whose request answers or fails, each leave GCD1 once.
     */
    private void startSingleSync(final DataCollect dc, JSONObject sfieldsObj, final String superAdminID, final String superAdminName, final String iSurveyID) {

        final String sub = AppPreference.getCognitoUserToken();

        if (AppUtil.isNetworkAvailable(getApplicationContext())) {
            try {
                // The sync time is stamped before serialising, so it travels in the posted JSON.
                dc.setSyncTime(AppConstant.getCurrentTime());
                // The full answers are read from the file saved under the form's survey name and
                // copied into dc before toMap runs.
                DataManager dm = (DataManager) DataUtils.getFileFromDisk(this, dc.getSurveyName());
                dc.setQuestion(dm.getQuestion());
                // tq, ta, tmq and tma are added beside the fields from toMap, and surveyVal is
                // sent as Sy.
                JSONObject jsonObject = new JSONObject(dc.toMap());
                jsonObject.put("tq", dc.gettq());
                jsonObject.put("ta", dc.getta());
                jsonObject.put("tmq", dc.gettmq());
                jsonObject.put("tma", dc.gettma());
                jsonObject.put("surveyVal", "Sy");

                boolean isError = false;
                // Uploaded file links replace the matching answers. Keys of sfieldsObj are
                // question indices as text, with array values. For key 3 and value [link], a
                // question with RepeatDependence 0 gets the single link as text at index 3, while
                // a repeating question keeps the whole array.
                if (jsonObject.has("question") && jsonObject.get("question") instanceof JSONArray) {
                    String iSurveyLatestVersion = String.format("%s_%s", iSurveyID, AppPreference.getlatestVersion(iSurveyID));
                    String str = AppPreference.getlist(iSurveyLatestVersion + "list");
                    Questions[] list;
                    List<Questions> lst = null;
                    ArrayList<Questions> questionsArrayList = null;
                    try {
                        list = AppUtil.getObjectViaJson(getApplicationContext(), str, Questions[].class);
                    } catch (Exception e) {
                        list = null;
                        isError = true;
                    }
                    if (list != null) {
                        lst = Arrays.asList(list);
                        questionsArrayList = new ArrayList<>(lst);
                    }

                    JSONArray jsonArray = jsonObject.getJSONArray("question");
                    Iterator<String> it = sfieldsObj.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        try {
                            JSONArray value = sfieldsObj.getJSONArray(key);
                            int index = Integer.parseInt(key);
                            // An index past the question list or the answer array, a missing list
                            // or a bad value marks the form as failed. It is then not sent and
                            // stays pending under S.
                            if (questionsArrayList != null && index < questionsArrayList.size() && index < jsonArray.length()) {
                                if (questionsArrayList.get(index).RepeatDependence == 0) {
                                    jsonArray.put(index, value.getString(0));
                                } else {
                                    jsonArray.put(index, value);
                                }
                            } else {
                                isError = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isError = true;
                        }
                    }
                    // The patched array is put back under question before the object becomes the
                    // posted string.
                    jsonObject.put("question", jsonArray);
                }

                // A failed patch leaves GCD1 without sending, so the run still completes.
                if (isError) {
                    GCD1.leave();
                } else {
                    final String jsonString = jsonObject.toString();
                    // The request fields use the form's survey type as surveyID, together with the
                    // admin ID saved for it at refresh.
                    final String surveyID = dc.getSurveyType();
                    final StringRequest stringRequest = new StringRequest(Request.Method.POST, syncurl,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    try {
                                        final JSONObject result = new JSONObject(response);
                                        // Only a success field whose text is true moves the form
                                        // from S to Sy and records the sync time. Any other reply
                                        // leaves it pending for the next sync.
                                        if (result.get("success").toString().equals("true")) {
                                            dc.setSurveyVal("Sy");
                                            Store.instance().moveTo("S", "Sy", dc);
                                            DateFormat df = new DateFormat();
                                            // The time is saved under Sy plus the survey ID as
                                            // hour (kk, 01 to 24), minutes, day, short month and
                                            // year, with a trailing space.
                                            AppPreference.saveLastSyncedOn(df.format("kk:mm dd MMM yyyy ", new Date()).toString(), "Sy" + iSurveyID);
                                            ManageFragment.surveyListAdapter.notifyDataSetChanged();


                                        }
                                    } catch (Exception e) {
                                        Log.d("EXCEPTION1", e.getMessage());
                                        err = 1;

                                    }
                                    // Runs after both success and a failed parse, so each reply
                                    // counts the form as done exactly once.
                                    GCD1.leave();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A network error or timeout marks the run as failed and
                                    // counts the form done; the form stays pending.
                                    err = 1;
                                    GCD1.leave();
                                }
                            }) {
                        @Override
                        public Map<String, String> getParams() {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("sub", sub);
                            map.put("surveyID", surveyID);
                            map.put("adminID", AppPreference.getadminID(surveyID));
                            map.put("deviceID", deviceID);
                            map.put("deviceName", DeviceName.getDeviceName());
                            map.put("superAdminID",superAdminID);
                            map.put("superAdminName", superAdminName);
                            map.put("survey", jsonString);
                            return map;
                        }
                    };

                    // Same retry rule as the refresh: one retry, 500 s first and then 1000 s.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0f));

                    // The queue serves this form alone: made only when the form is sent, and its
                    // threads stop once the request ends.
                    RequestQueue queue = Volley.newRequestQueue(this);
                    queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                        @Override
                        public void onRequestFinished(Request<Object> request) {
                            queue.stop();
                        }
                    });
                    queue.add(stringRequest);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                GCD1.leave();
            }
        } else {
            GCD1.leave();
        }
    }

    /**
     * With start 0 the check is user-started: it shows the progress dialog, the up-to-date dialog
     * and the no-internet error. Any other value, such as the 1 passed from onStart, stays silent
     * unless the versions differ.
     */
    private void checkForUpdates(int start) {

        // CheckForUpdates
        PackageInfo pInfo = null;
        PackageManager manager = getPackageManager();
        try {
            pInfo = manager.getPackageInfo(
                    this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The installed versionName and package name are kept in fields for the reply handler and
        // showUpdateDialog.
        currentVersion = pInfo.versionName;
        packageName = pInfo.packageName;

        try {
            if (AppUtil.isNetworkAvailable(getApplicationContext())) {
                if (start == 0)
                    showProgressDialog();
                stringRequest = new StringRequest(Request.Method.POST, localURLToLatestVersion,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                JSONObject versionInfo;
                                try { // get latest version build
                                    versionInfo = new JSONObject(response);
                                    // Both latestVersion and forceUpdate must be present in the
                                    // reply; a missing key throws and is only logged.
                                    latestVersion = versionInfo.get("latestVersion").toString();
                                    forceUpdate = versionInfo.get("forceUpdate").toString();
                                    if (latestVersion != null) {
                                        // The test is equality ignoring case: 2.1 against 2.1
                                        // shows nothing, while any differing value, such as 2.0
                                        // against 2.1, opens the update dialog.
                                        if (currentVersion.equalsIgnoreCase(latestVersion)) {
                                            if (start == 0) {
                                                showAlreadyUpdatedDialog();
                                            }

                                        } else {
                                            // The dialog is skipped once the activity is
                                            // finishing, because it would have no window to attach
                                            // to.
                                            if (!isFinishing()) {
                                                if (start == 0)
                                                    hideProgressDialog();
                                                showUpdateDialog();
                                            }
                                        }


                                    }


                                } catch (Exception e) {
                                    Log.d("res", e.getMessage());
                                }
                                // Hides the progress dialog after every reply, including the
                                // up-to-date case and parse failures.
                                hideProgressDialog();

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hideProgressDialog();
                            }
                        });

                stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0f));

                requestQueue = Volley.newRequestQueue(getApplicationContext());
                requestQueue.add(stringRequest);
            } else {
                if (start == 0)
                    AppUtil.showErrorDialog(this, getString(R.string.no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the store page for this package through a market URI. If nothing handles the intent,
     * the exception is swallowed and the dialog still closes. When forceUpdate is true, the dialog
     * has only Update, and because it is not cancelable, back or outside taps cannot dismiss it.
     */
    private void showUpdateDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
        alertDialog.setTitle("A New Update is Available");
        alertDialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (Exception anfe) {

                }
                dialog.dismiss();
            }
        });
        if (!forceUpdate.equals("true")) {
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Shown only for a user-started check whose reported version matches the installed one. It
     * cannot be cancelled, only closed with Ok.
     */
    private void showAlreadyUpdatedDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
        alertDialog.setTitle("App is already Up to date");
        alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // A back press logs a return to the organisation list only when this screen was opened
        // from CompaniesActivity, as shown by the callingActivity extra.
        String callingActivity = getIntent().getStringExtra("callingActivity");
        Analytics.Events events = new Analytics.Events();
        if (callingActivity != null && callingActivity.equalsIgnoreCase(CompaniesActivity.class.getSimpleName())){
            EventHelper.logEvent(this, events.BACK_FROM_FORMS_TO_ORG, new Bundle());
        }

        super.onBackPressed();
    }

    /**
     * Holds a single mutable request count with a plain getter and setter.
     */
    class PendingRequests {
        public int pendingRequestCount;

        public int getPendingRequestCount() {
            return pendingRequestCount;
        }

        public void setPendingRequestCount(int pendingRequestCount) {
            this.pendingRequestCount = pendingRequestCount;
        }
    }


    /**
     * Rebuilds local data from a Firebase snapshot on a background thread. A child keyed profile,
     * in any letter case, becomes the saved Profile JSON through Gson. Each other child is read as
     * one form and added to the Store as a DataCollect paired with a DataManager that holds its
     * answers. A child that fails to parse is logged and skipped, so the rest still load.
     */
    class SyncData extends AsyncTask<DataSnapshot, Void, String> {

        @Override
        protected String doInBackground(DataSnapshot... dataSnapshots) {

            DataSnapshot dsnapshot = dataSnapshots[0];

            for (DataSnapshot s : dsnapshot.getChildren()) {

                try {
                    String key = s.getKey();
                    if (key.equalsIgnoreCase("profile")) {

                        Profile userObj = new Profile();
                        userObj.setEmail((String) s.child("email").getValue());
                        userObj.setGender((String) s.child("gender").getValue());
                        userObj.setMobileNumber((String) s.child("mobileNumber").getValue());
                        userObj.setName((String) s.child("name").getValue());
                        userObj.setProfilePic((String) s.child("profilePic").getValue());
                        Gson gson = new Gson();
                        AppPreference.saveUserProfile(gson.toJson(userObj));
                    } else {
                        DataSnapshot ds = s.child("question");
                        ArrayList<Object> questionsList = new ArrayList<Object>();
                        for (DataSnapshot childDataSnapshot : ds.getChildren()) {
                            // Pads with nulls so each answer lands at its numeric key. Keys 0, 2
                            // and 5 give [v0, null, v2, null, null, v5]. This holds only when keys
                            // come in ascending order.
                            int questionIndex = Integer.parseInt(childDataSnapshot.getKey());
                            while (questionIndex > questionsList.size()) {
                                questionsList.add(null);
                            }
                            questionsList.add(childDataSnapshot.getValue());
                        }
                        Boolean flag;
                        String description;
                        String sn;
                        String st;
                        String sv;
                        String ut;
                        String un;
                        DataCollect dc;
                        DataManager dm;

                        Object val = s.child("flag").getValue();
                        // A missing flag is read as false, and the description becomes blank.
                        if (val == null) {
                            flag = false;
                        } else {
                            flag = (Boolean) s.child("flag").getValue();
                        }

                        description = (val == null) ? "blank" : (String) s.child("flag").getValue();

                        sn = (String) s.child("surveyName").getValue();
                        st = (String) s.child("surveyType").getValue();
                        sv = (String) s.child("surveyVal").getValue();
                        ut = (String) s.child("updatedTime").getValue();
                        un = (String) s.child("userName").getValue();

                        dc = new DataCollect(flag, sn, st, sv, un, ut, 0L);
                        dm = new DataManager(flag, questionsList, sn, st, sv, un, ut, description, 0L);
                        // Both objects are built from the same name, type, value, user and time
                        // before being stored together.
                        Store.instance().addNewSurvey(dc, dm);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Error " + e.getMessage());
                }

            }

            return "yeeeeeeee";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }
}
