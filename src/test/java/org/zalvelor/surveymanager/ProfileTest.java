/*
 * Robolectric tests of the profile screen (userAccount) against a local server whose state files
 * the tests read back. A user is signed up and confirmed through the Cognito SDK, signed in
 * through LoginActivity, and reached through the home screen's drawer. The tests then edit fields,
 * pick or shoot a picture through the chooser dialog and the crop step, delete the picture, or
 * leave an unsynced one for HomeActivity. Results are checked in the server's users.json and S3
 * folder and in the profile kept by AppPreference. Each test uses a new number from
 * AuthTest.freshNational under the "+91" prefix.
 */
package org.zalvelor.surveymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.services.cognitoidentityprovider.model.SignUpResult;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalvelor.surveymanager.model.Profile;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.AppHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Native graphics mode gives Bitmap real pixel data, which the picture tests need when the app
 * reads and crops the PNG files written here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    /**
     * Set before every test and used to build the HomeActivity intent and to reach the app's
     * private "profile" folder.
     */
    private Context context;

    @Before
    public void setUp() {
        // Runs before each test; only the returned context is kept.
        context = TestSupport.prepareDevice();
    }

    /** A new confirmed user in the stand-in pool, made through the SDK. */
    static void signUpConfirmed(String phone, String password) {
        // AppHelper is set up here rather than in setUp because the method is static and other
        // test classes can call it without this class's setUp; getPool below reads the pool it
        // prepares.
        AppHelper.init(TestSupport.prepareDevice());
        CognitoUserAttributes attributes = new CognitoUserAttributes();
        // The phone number is both the username and the phone_number attribute, so
        // TestSupport.lastCode can find the confirmation code by phone.
        attributes.addAttribute("phone_number", phone);
        // signUp, unlike signUpInBackground, runs on the calling thread, so the code has been
        // issued by the time lastCode reads it; any failure becomes an AssertionError that fails
        // the calling test.
        AppHelper.getPool().signUp(phone, password, attributes, null, new SignUpHandler() {
            public void onSuccess(CognitoUser user, SignUpResult result) {
            }

            public void onFailure(Exception exception) {
                throw new AssertionError(exception);
            }
        });
        // The second argument is the SDK's forcedAliasCreation flag; a failed confirmation also
        // fails the test.
        AppHelper.getPool().getUser(phone).confirmSignUp(TestSupport.lastCode(phone), true, new GenericHandler() {
            public void onSuccess() {
            }

            public void onFailure(Exception exception) {
                throw new AssertionError(exception);
            }
        });
    }

    /** Signs a new user in and opens the profile from the home screen's drawer. */
    private userAccount openProfile(String phone) {
        // Every user made here has the same password; login takes the national number by dropping
        // the first three characters, the "+91" prefix.
        signUpConfirmed(phone, "Prof@12345");
        LoginActivity login = AuthTest.login(phone.substring(3), "Prof@12345");
        // Sign-in must route to Loadingscreen; the home screen is then started directly instead of
        // going through it.
        assertEquals(Loadingscreen.class.getName(), AuthTest.next(login).intent.getComponent().getClassName());
        HomeActivity home = AuthTest.start(HomeActivity.class, new Intent(context, HomeActivity.class));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        // Choosing the drawer's profile item starts userAccount through an intent, which is taken
        // from the home screen's started activities and used to build the profile screen.
        return AuthTest.start(userAccount.class, AuthTest.next(home).intent);
    }

    /**
     * Returns one user's JSON text from users.json, from the quoted phone key to the first closing
     * brace after it, e.g. "\"+91x\":{\"email\":\"a\"}"; a nested object would cut it short, and
     * an unknown phone gives indexOf -1, so substring throws.
     */
    private static String user(String phone) {
        String users = TestSupport.readState("users.json");
        String entry = users.substring(users.indexOf("\"" + phone + "\""));
        return entry.substring(0, entry.indexOf("}") + 1);
    }

    /**
     * Writes an all-black 40x40 RGB PNG through ImageIO, creating missing parent folders first; it
     * stands in for a gallery file, a crop result and a stored profile picture.
     */
    private static File writePng(File file) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void editedProfileReachesThePool() {
        String phone = "+91" + AuthTest.freshNational();
        userAccount account = openProfile(phone);
        AuthTest.type(account, R.id.et_name, "Edited Name");
        AuthTest.type(account, R.id.et_email_id, "edited@example.com");
        // The radio choice is expected in the pool as the gender attribute "Transgender".
        account.findViewById(R.id.rb_transgender).performClick();
        // The save runs asynchronously, so the test waits for the "Profile Updated" toast before
        // reading the server's state.
        account.findViewById(R.id.btn_verify).performClick();

        assertTrue(TestSupport.waitFor(() -> "Profile Updated".equals(ShadowToast.getTextOfLatestToast())));
        // The server keeps the edited name, email and gender under the attribute keys given_name,
        // email and gender.
        String user = user(phone);
        assertTrue(user, user.contains("\"given_name\":\"Edited Name\"") && user.contains("\"email\":\"edited@example.com\"")
                && user.contains("\"gender\":\"Transgender\""));
    }

    @Test
    public void pictureIsChangedThenDeleted() throws Exception {
        String phone = "+91" + AuthTest.freshNational();
        userAccount account = openProfile(phone);
        // Permissions are granted before the upload button is clicked; without them no picker
        // opens (see deniedPermissionsOpenNoPicker).
        shadowOf(account.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        account.findViewById(R.id.upload_image).performClick();
        // Item 0 of the chooser is the gallery pick; item 1 is the camera (used in the camera
        // test).
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = AuthTest.next(account);
        // The picked file is written under files/gallery and shared through the app's FileProvider
        // authority, so the screen gets a content Uri as it would from a gallery.
        Uri picked = FileProvider.getUriForFile(account, "com.ankaha.android.fileprovider",
                writePng(new File(account.getFilesDir(), "gallery/picked.png")));
        // A RESULT_OK with the Uri as data makes the screen start the crop step, which is the next
        // started activity.
        shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = AuthTest.next(account);
        // The crop intent names its output Uri in EXTRA_OUTPUT; the test writes a PNG at that
        // path, as a crop app would, and returns the same Uri.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(new File(cropped.getPath()));
        shadowOf(account).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        // After the crop, the picture is uploaded and the profile saved; the toast marks the end
        // of both.
        assertTrue(TestSupport.waitFor(() -> "Profile Updated".equals(ShadowToast.getTextOfLatestToast())));
        String url = AppPreference.getUserProfile().getProfilePicPublicUrl();
        // The uploaded object sits in the server's s3/survey-manager folder under the public URL's
        // last path segment.
        File object = new File(TestSupport.SERVER_STATE, "s3/survey-manager/" + url.substring(url.lastIndexOf('/') + 1));
        assertTrue(object.isFile());
        assertTrue(user(phone).contains("\"picture\":\"" + url + "\""));

        // The trash button asks for confirmation; only the positive button deletes.
        account.findViewById(R.id.trash).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion removes the S3 object, sets the picture attribute to an empty string and clears
        // the stored URL; each may land later, so the object and the stored URL are waited for.
        assertTrue(TestSupport.waitFor(() -> !object.exists()));
        assertTrue(user(phone).contains("\"picture\":\"\""));
        assertTrue(TestSupport.waitFor(() -> "".equals(AppPreference.getUserProfile().getProfilePicPublicUrl())));
    }

    /** The camera app writes the photo to the given file and returns no data; the photo goes on to be cropped. */
    @Test
    public void cameraPhotoIsCroppedAndTheScreenOpensWithNoStoredProfile() throws Exception {
        // No one is signed in and no profile is stored; the screen is built directly and must open
        // with an empty name field.
        ActivityController<userAccount> controller = Robolectric.buildActivity(userAccount.class).setup();
        userAccount account = controller.get();
        assertEquals("", ((EditText) account.findViewById(R.id.et_name)).getText().toString());
        shadowOf(account.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps the roots it found first, which are an earlier test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is FileProvider's private static map of path roots; clearing it makes the next
        // getUriForFile read the roots again for this test's context.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // A camera activity is registered with an ACTION_IMAGE_CAPTURE filter in the default
        // category so that the capture intent resolves to a handler.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
        shadowOf(account.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(account.getPackageManager()).addIntentFilterForActivity(camera, capture);
        account.findViewById(R.id.upload_image).performClick();
        // Item 1 of the chooser is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult shot = AuthTest.next(account);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());

        // The screen is recreated (e.g. rotated) while the camera app is open.
        account = controller.recreate().get();
        // The result goes to the recreated instance with no data, as camera apps return when they
        // write to EXTRA_OUTPUT, so the screen must keep the output Uri across recreation.
        shadowOf(account).receiveResult(shot.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = AuthTest.next(account);
        // The crop step must read the same Uri the camera was told to write to.
        assertEquals(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
    }

    @Test
    public void deniedPermissionsOpenNoPicker() {
        // An empty Profile is stored so the screen can open without sign-in; no permissions are
        // granted in this test.
        AppPreference.saveUserProfile(new Gson().toJson(new Profile()));
        userAccount account = AuthTest.start(userAccount.class, null);
        account.findViewById(R.id.upload_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // With permissions denied, choosing the gallery starts nothing and only shows the
        // permission-denied toast.
        assertNull(shadowOf(account).getNextStartedActivity());
        assertEquals(account.getString(R.string.permission_denied_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unsyncedPictureIsUploadedWhenHomeStarts() throws Exception {
        String phone = "+91" + AuthTest.freshNational();
        signUpConfirmed(phone, "Prof@12345");
        LoginActivity login = AuthTest.login(phone.substring(3), "Prof@12345");
        // The activity sign-in starts is taken off the queue without being started.
        AuthTest.next(login);
        // The picture goes in the app-private "profile" folder, named by the stored Cognito user
        // token plus ".png"; only its path is set, so its sync status is left unset.
        File picture = writePng(new File(context.getDir("profile", Context.MODE_PRIVATE),
                AppPreference.getCognitoUserToken() + ".png"));
        Profile profile = AppPreference.getUserProfile();
        profile.setProfilePicPath(picture.getPath());
        AppPreference.saveUserProfile(new Gson().toJson(profile));

        // Starting HomeActivity uploads the unsynced picture; the test waits for the user's
        // picture attribute to take the bucket's image URL prefix.
        AuthTest.start(HomeActivity.class, new Intent(context, HomeActivity.class));

        assertTrue(TestSupport.waitFor(() -> user(phone).contains("\"picture\":\"https://survey-manager.s3.amazonaws.com/image.")));
        // The profile is marked synced once the upload is recorded.
        assertTrue(AppPreference.getUserProfile().getProfilePicSyncStatus());
    }

    @Test
    public void signInWithPictureDownloadsIt() {
        // This account already exists on the server with a picture, so signing in must download
        // it.
        LoginActivity login = AuthTest.login("9876543211", "Survey@123");

        assertEquals(Loadingscreen.class.getName(), AuthTest.next(login).intent.getComponent().getClassName());
        Profile profile = AppPreference.getUserProfile();
        // The stored URL is kept as the server has it, and the downloaded file must exist at a
        // non-empty path.
        assertEquals("https://survey-manager.s3.amazonaws.com/image.1600000000000.png", profile.getProfilePicPublicUrl());
        assertTrue(new File(profile.getProfilePicPath()).isFile());
        assertFalse(profile.getProfilePicPath().isEmpty());
    }
}
