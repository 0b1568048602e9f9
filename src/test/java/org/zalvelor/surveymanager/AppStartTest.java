/*
 * Robolectric tests for app start-up on a device prepared by TestSupport. They check that the
 * launch intent opens LoginActivity with both login fields visible, that logSurveyorSignIn stores
 * one ObjectBox record per sub and reports a new user only on the first call, and that EventHelper
 * adds the session id and sub id to the analytics event it logs.
 */
package org.zalvelor.surveymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zalvelor.surveymanager.dbModels.Surveyors;
import org.zalvelor.surveymanager.dbModels.Surveyors_;
import org.zalvelor.surveymanager.objectbox.ObjectBox;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.AppUtil;
import org.zalvelor.surveymanager.utils.EventHelper;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Context context;

    @Before
    public void setUp() {
        // Each test starts from the state prepareDevice sets up and uses the context it returns.
        context = TestSupport.prepareDevice();
    }

    @Test
    public void startWithoutTokenShowsLoginFields() throws Exception {
        // Resolved from the package's launcher entry rather than a named class, so the test
        // follows whatever the launcher actually opens.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup drives the activity through create, start and resume before its views are read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(activity instanceof LoginActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_email_id).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_passwaord).getVisibility());
    }

    @Test
    public void surveyorSignInIsStoredAndFoundAgain() {
        AppPreference.saveCognitoUserToken("sub-storage-1");
        // An array, because the callbacks are lambdas and can only capture effectively final
        // variables.
        boolean[] newUser = new boolean[2];
        AppUtil.logSurveyorSignIn(state -> newUser[0] = state);
        AppUtil.logSurveyorSignIn(state -> newUser[1] = state);

        Box<Surveyors> box = ObjectBox.get().boxFor(Surveyors.class);
        long[] ids = box.query()
                .equal(Surveyors_.subid, "sub-storage-1", QueryBuilder.StringOrder.CASE_SENSITIVE).build().findIds();
        // Two sign-ins with the same sub still leave exactly one stored row.
        assertEquals(1, ids.length);
        assertNotNull(box.get(ids[0]).lastlogin);
        // The first call reports a new user and the second does not.
        assertTrue(newUser[0]);
        assertFalse(newUser[1]);
    }

    @Test
    public void loggedEventReachesAnalyticsWithSessionAndSub() {
        AppPreference.saveCognitoUserToken("sub-events-1");
        // Cleared so that index 0 below is this test's event.
        FirebaseAnalytics.getLoggedEvents().clear();

        EventHelper.logEvent(context, "test_event", new Bundle());

        FirebaseAnalytics.LoggedEvent event = FirebaseAnalytics.getLoggedEvents().get(0);
        assertEquals("test_event", event.name);
        // The event carries the current session id and the sub saved above.
        assertEquals(AppPreference.getSessionID(), event.params.getString("session_id"));
        assertEquals("sub-events-1", event.params.getString("sub_id"));
    }
}
