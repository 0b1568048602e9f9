/*
 * Sets up app-wide services at start-up and logs an analytics event when the app goes to the
 * background or comes to the foreground. attachBaseContext first wraps the base context with the
 * "en" locale. onCreate then registers the lifecycle handler, sets up preferences, fills
 * AppHelper's pool, client and access fields from native methods, and starts ObjectBox,
 * Crashlytics and PRDownloader. The native library is loaded in a static initializer, so it is
 * present before any native method is called.
 */
package org.zalvelor.surveymanager;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.UUID;

import org.zalvelor.surveymanager.constants.Analytics;
import org.zalvelor.surveymanager.constants.AppConstant;
import org.zalvelor.surveymanager.interfaces.LifecycleDelegate;
import org.zalvelor.surveymanager.objectbox.ObjectBox;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.AppHelper;
import org.zalvelor.surveymanager.utils.AppLifecycleHandler;
import org.zalvelor.surveymanager.utils.EventHelper;

public class ZalvelorApp extends Application implements LifecycleDelegate {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("life","onCreate in Application");

        registerLifecycleHandler(new AppLifecycleHandler(this,this));
        AppPreference.initConfigFetcher(getApplicationContext());

        // Both pool calls are passed 0 as their int argument. The native methods supply the
        // values, and AppHelper keeps them for later use.
        AppHelper.userPoolId = getSmanageUserPoolId(0);
        AppHelper.clientId= getSmanageClientID(0);
        AppHelper.awsAccessKey = getSmanageAWSAccessKey();
        AppHelper.awsSecretkey = getSmanageAWSSecretKey();
        ObjectBox.init(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Downloads keep no progress database and time out after 30 seconds, both when connecting
        // and when reading.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(false)
                .setReadTimeout(30_000)
                .setConnectTimeout(30_000)
                .build();

        PRDownloader.initialize(getApplicationContext(), config);
        PRDownloader.cleanUp(AppConstant.Constant.DOWNLOADER_CLEANUP_DAYS);
        // A new random session id is made each time the Application is created, that is, once per
        // process start.
        AppPreference.setSessionID(UUID.randomUUID().toString());
    }

    @Override
    public void onAppBackgrounded() {
        // Logs a single event whose name is also stored in the bundle under the EVENT property.
        // onAppForegrounded does the same with the foreground event.
        Analytics.Events events = new Analytics.Events();
        Analytics.Properties properties = new Analytics.Properties();
        String event = events.APP_IN_BACKGROUND;
        Bundle bundle = new Bundle();
        bundle.putString(properties.EVENT, event);
        EventHelper.logEvent(this, event, bundle);
    }

    @Override
    public void onAppForegrounded() {
        Analytics.Events events = new Analytics.Events();
        Analytics.Properties properties = new Analytics.Properties();
        String event = events.APP_IN_FOREGROUND;
        Bundle bundle = new Bundle();
        bundle.putString(properties.EVENT, event);
        EventHelper.logEvent(this, event, bundle);
    }

    /**
     * The same handler is registered for both activity lifecycle callbacks and component
     * callbacks.
     */
    private void registerLifecycleHandler(AppLifecycleHandler lifecycleHandler) {
        registerActivityLifecycleCallbacks(lifecycleHandler);
        registerComponentCallbacks(lifecycleHandler);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
    }

    private native String getSmanageUserPoolId(int boo);
    private native String getSmanageClientID(int boo);
    private native String getSmanageAWSAccessKey();
    private native String getSmanageAWSSecretKey();


    static {
        System.loadLibrary("keys");
    }

}
