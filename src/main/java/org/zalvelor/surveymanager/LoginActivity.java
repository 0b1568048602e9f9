/*
 * Signs a user into a Cognito user pool with a phone number and password, then stores the user's
 * sub id, phone number and profile in AppPreference before opening the loading screen. A login tap
 * validates the input and starts getSessionInBackground with authenticationHandler. That handler
 * supplies the credentials, sends the new-password challenge through NewPasswordActivity and a
 * resumed continuation, and on failure either resends a confirmation code or shows the error. On
 * success the details handler fills profile. If the profile has a picture URL, the image is
 * downloaded and responseReceiver ends the flow; otherwise gotoLoadingScreen runs directly.
 */
package org.zalvelor.surveymanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.NewPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentityprovider.model.AttributeType;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.auth0.android.jwt.Claim;
import com.auth0.android.jwt.JWT;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;
import com.muddzdev.styleabletoastlibrary.StyleableToast;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import org.zalvelor.surveymanager.interfaces.ResponseListener;
import org.zalvelor.surveymanager.interfaces.SurveyorEntryCallback;
import org.zalvelor.surveymanager.model.Profile;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.AppHelper;
import org.zalvelor.surveymanager.utils.AppUtil;
import org.zalvelor.surveymanager.utils.DownloadImages;
import org.zalvelor.surveymanager.utils.ImageStorage;

public class LoginActivity extends BaseActivity implements View.OnClickListener,ResponseListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    private Button btnLogin;

    private EditText etPassword;
    private EditText etEmail;

    /**
     * Static, so it is shared by every instance of this activity; it is assigned from
     * AppHelper.getPool() in onCreate and used for both login and confirmation-code requests.
     */
    private static CognitoUserPool userPool;
    /**
     * Filled only from a "username" intent extra and used to prefill the phone field; onClick
     * reads its own local value from the field instead.
     */
    private String userName;
    CognitoUserAttributes attributes;
    Regions region;

    /**
     * Stays null until the details handler succeeds; authenticationHandler.onSuccess and
     * responseReceiver read it afterwards.
     */
    Profile profile;
    /**
     * Set in loginWithPassword and reused by authenticationHandler.onSuccess to fetch the user's
     * attributes.
     */
    CognitoUser user;
    public String subid;
    /**
     * Text of the toast shown by gotoLoadingScreen.
     */
    public String SuccessLogin = "Authentication Successful";

    private CountryCodePicker ccp;



    Context context;
    private DatabaseReference mDatabase;
    // Change Password
    private NewPasswordContinuation newPasswordContinuation;


    AttributeType email;


    AttributeType name;
    AttributeType gender;
    AttributeType number;
    AttributeType picture;
    String url;

    String url1;
    String fetchlisturl;
    StringRequest stringRequest;
    RequestQueue requestQueue;
    RequestQueue requestQueue1;
    String fetchquestionurl;

    CognitoUserAttributes update;

    int timeout = 30000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        email = new AttributeType();
        fetchlisturl = getString(R.string.fetchlist);
        fetchquestionurl = getString(R.string.fetchquestion);
        url1 = getString(R.string.url1);
        url = getString(R.string.url);
        name = new AttributeType();

        gender = new AttributeType();

        number = new AttributeType();

        picture = new AttributeType();

        // A thread policy built with permitAll lets network and disk work run on the main thread
        // without StrictMode reporting it.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // When another screen passes a username, the up button is hidden and the phone field
            // is prefilled further down.
            if (bundle.containsKey("username")) {
                userName = bundle.getString("username");
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }
        // Initialize the Cognito Settings.


        AppHelper.init(getApplicationContext());
        // A stored token means a user is already signed in, so the form is skipped for
        // RefreshSurveys. The return stops the rest of onCreate, which leaves the views and pool
        // unset.
        if (AppPreference.getCognitoUserToken() != null) {
            startActivity(new Intent(this, RefreshSurveys.class));
            finish();
            return;
        }
        context = getApplicationContext();
        attributes = new CognitoUserAttributes();
        region = Regions.US_EAST_1;

        ccp = findViewById(R.id.ccp);
        etEmail = findViewById(R.id.et_email_id);
        if (userName != null){
            etEmail.setText(userName.trim());
        }

        // After this link, ccp.getFullNumberWithPlus() joins the chosen country code with the
        // digits typed here, and every Cognito call below uses that value.
        ccp.registerCarrierNumberEditText(etEmail);
        etPassword = findViewById(R.id.et_passwaord);


        btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        // Puts the cursor after any prefilled text.
        etEmail.setSelection(etEmail.getText().length());
        update = new CognitoUserAttributes();


        // Create a CognitoUserPool object to refer to your user pool
        userPool = AppHelper.getPool();

        TextView tvForgotPass = findViewById(R.id.forgot_password);
        tvForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgotPassword();
            }
        });

        TextView noAccountMsg = findViewById(R.id.no_account_msg);
        noAccountMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignUp();
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 comes back from PasswordRecoverActivity (onForgotPassword) and code 2 from
        // NewPasswordActivity (firstTimeSignIn).
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    String newUser = data.getStringExtra("userName");
                    if (newUser != null && !newUser.isEmpty()){
                        // Prefills the phone field with the user name returned from password
                        // recovery.
                        etEmail.setText(newUser.trim());
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                        }
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // Only a RESULT_OK return resumes the challenge. Leaving NewPasswordActivity
                    // with its up button sets no result, so the continuation is never continued.
                    continueWithFirstTimeSignIn();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void continueWithFirstTimeSignIn() {

        // The password and attributes were stored in AppHelper by NewPasswordActivity before it
        // returned RESULT_OK, and they are copied onto the held continuation here.
        newPasswordContinuation.setPassword(AppHelper.getPasswordForFirstTimeLogin());
        Map<String, String> attributesChanged = AppHelper.getUserAttributesForFirstTimeLogin();
        if (attributesChanged != null) {
            for (Map.Entry<String, String> attr: attributesChanged.entrySet()) {
                Log.e(TAG, String.format("Adding attribute: %s, %s", attr.getKey(), attr.getValue()));
                newPasswordContinuation.setUserAttribute(attr.getKey(), attr.getValue());
            }
        }
        try {
            // Resuming the continuation sends the answer to the challenge, and the outcome arrives
            // again through authenticationHandler.
            newPasswordContinuation.continueTask();
        } catch (Exception e) {
            //handle exceptions
            String msg = AppHelper.formatException(e);
            Toast.makeText(this, "Exception:" + msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(
                        etPassword.getWindowToken(), 0);
            }

            String userName = etEmail.getText().toString().trim();

            String password = etPassword.getText().toString().trim();

            // An empty phone number or password does nothing, with no message and no progress
            // dialog.
            if (TextUtils.isEmpty(userName)) {

            } else if (TextUtils.isEmpty(password)) {

            } else {


                if (AppUtil.isNetworkAvailable(LoginActivity.this)) {
                    // Patterns.PHONE only accepts digits and phone punctuation, so input such as
                    // "abc" puts an error on the field and login does not start.
                    if (validatePhoneNumber(userName, etEmail)) {
                        showProgressDialog();
                        loginWithPassword();
                    }
                } else {
                    // No dialog has been shown on this path, so hiding it has no visible effect.
                    hideProgressDialog();
                    AppUtil.showErrorDialog(LoginActivity.this, getString(R.string.no_internet));
                }
            }
        }
    }

    private boolean validatePhoneNumber(String value, EditText editText) {
        // Checks only the typed text. The country code comes from the picker when the user id is
        // built.
        boolean isValid = !TextUtils.isEmpty(value) && Patterns.PHONE.matcher(value).matches();
        if (!isValid) editText.setError("Invalid phone number.");
        return isValid;
    }

    public void onStart() {
        super.onStart();
    }

    private void loginWithPassword() {
        // The user id is the full international number. For example, a +1 country code and
        // "5551234567" typed give "+15551234567".
        user = userPool.getUser(ccp.getFullNumberWithPlus());
        showProgressDialog();
        // Cognito calls back through authenticationHandler: getAuthenticationDetails for
        // credentials, then onSuccess, authenticationChallenge or onFailure.
        user.getSessionInBackground(authenticationHandler);
    }

    /**
     * Turns the user's Cognito attributes into a Profile and saves it to AppPreference as JSON.
     */
    GetDetailsHandler handler = new GetDetailsHandler() {
        @Override
        public void onSuccess(CognitoUserDetails cognitoUserDetails) {
            attributes = cognitoUserDetails.getAttributes();
            // Standard Cognito attribute names are mapped onto Profile fields; an attribute the
            // user lacks leaves that field null.
            Map<String, String> result = attributes.getAttributes();
            profile = new Profile();
            profile.setEmail(result.get("email"));
            profile.setGender(result.get("gender"));
            profile.setMobileNumber(result.get("phone_number"));
            profile.setName(result.get("given_name"));
            String picPublicUrl = result.get("picture");
            // A picture is recorded only when the URL is non-empty, and it is then also marked as
            // synced.
            if(picPublicUrl!=null && !picPublicUrl.equalsIgnoreCase("")){
                profile.setProfilePicPublicUrl(picPublicUrl);
                profile.setProfilePicSyncStatus(true);
            }
            Log.d("PROFILE",new Gson().toJson(profile));
            AppPreference.saveUserProfile(new Gson().toJson(profile));
        }

        @Override
        public void onFailure(Exception e) {

            Toast.makeText(LoginActivity.this, AppHelper.formatException(e), Toast.LENGTH_SHORT).show();
        }

    };

    AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
            // The sub claim of the ID token is the user's unique id. It is saved as the sub, as
            // the token checked on the next start, and as the image file name used later.
            String idToken = userSession.getIdToken().getJWTToken().toString();
            JWT jwt = new JWT(idToken);
            Claim subClaim = jwt.getClaim("sub");
            subid = subClaim.asString();
            AppPreference.savesub(subid);
            // getDetails completes before it returns, so profile is filled in by the details
            // handler, or stays null when the details request fails.
            user.getDetails(handler);

            // This sub id is what onCreate and responseReceiver later read as the Cognito user
            // token.
            AppPreference.saveCognitoUserToken(subid);
            AppPreference.saveUserMail(ccp.getFullNumberWithPlus());

            AppHelper.newDevice(newDevice);

            // The picture is downloaded only if details were fetched and a picture URL was saved;
            // in every other case the app goes straight to the loading screen.
            if(profile != null && !profile.getProfilePicPublicUrl().equalsIgnoreCase("")){
                DownloadImages downloadImages = new DownloadImages(profile.getProfilePicPublicUrl(),subid,getApplicationContext());
                // DownloadImages reports back through responseReceiver, which then finishes the
                // login.
                downloadImages.responseListener = LoginActivity.this;
                downloadImages.execute();
            }else {
                gotoLoadingScreen();
            }

        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String username) {
            // Changes the process-wide default locale, which affects every later locale-dependent
            // formatting in the app.
            Locale.setDefault(Locale.US);
            // The username Cognito passes in is not used; the number is rebuilt from the picker,
            // the same way loginWithPassword builds it.
            String usernames = ccp.getFullNumberWithPlus();

            String passwordConfirm = etPassword.getText().toString().trim();

            // The password is trimmed here and in onClick, so leading or trailing spaces are never
            // sent.
            AuthenticationDetails authenticationDetails = new AuthenticationDetails(usernames, passwordConfirm, null);
            authenticationContinuation.setAuthenticationDetails(authenticationDetails);
            authenticationContinuation.continueTask();
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
            // Continues without setting any code.
            continuation.continueTask();
        }

        @Override
        public void onFailure(Exception exception) {
            String message = AppHelper.formatException(exception);
            // A case-insensitive match on "not confirm" marks an unconfirmed account. The progress
            // dialog stays open until the resend handler hides it.
            if (message.toLowerCase().contains("not confirm")) {
                reqConfCode();
            } else {
                new StyleableToast.Builder(getApplicationContext()).text(AppHelper.formatException(exception)).textColor(Color.WHITE).backgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null)).build().show();
                hideProgressDialog();
            }

        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {
            // Only the NEW_PASSWORD_REQUIRED challenge is handled. Its continuation is kept until
            // NewPasswordActivity returns with request code 2; other challenges get no response
            // and only close the progress dialog.
            if ("NEW_PASSWORD_REQUIRED".equals(continuation.getChallengeName())) {
                newPasswordContinuation = (NewPasswordContinuation) continuation;
                firstTimeSignIn();
            } else {
                hideProgressDialog();
            }
        }
    };

    private void reqConfCode() {
        // Uses the same full number as the login attempt, so the code goes to the account that
        // failed to sign in.
        String username = ccp.getFullNumberWithPlus();
        CognitoUser thisUser = userPool.getUser(username);
        thisUser.resendConfirmationCodeInBackground(resendConfCodeHandler);
    }

    /**
     * After a code is resent, opens confirmSignUp with the full number, the number as typed, and
     * the delivery destination, medium and attribute reported by Cognito.
     */
    VerificationHandler resendConfCodeHandler = new VerificationHandler() {
        @Override
        public void onSuccess(CognitoUserCodeDeliveryDetails verificationCodeDeliveryMedium) {

            String num = ccp.getFullNumberWithPlus();
            hideProgressDialog();
            Intent intent = new Intent(getApplicationContext(), confirmSignUp.class);
            intent.putExtra("source", "signup");
            intent.putExtra("userName", num);
            // Sends the number exactly as typed, without the picker's country code.
            intent.putExtra("phoneWithoutCode", etEmail.getText().toString().trim());
            intent.putExtra("destination", verificationCodeDeliveryMedium.getDestination());
            intent.putExtra("deliveryMed", verificationCodeDeliveryMedium.getDeliveryMedium());
            intent.putExtra("attribute", verificationCodeDeliveryMedium.getAttributeName());
            startActivity(intent);
        }

        @Override
        public void onFailure(Exception exception) {
            hideProgressDialog();
            Toast.makeText(getApplicationContext(), AppHelper.formatException(exception), Toast.LENGTH_SHORT).show();

        }
    };

    private void onForgotPassword() {
        Intent intent = new Intent(this, PasswordRecoverActivity.class);
        // Fetches the phone field again and passes its trimmed text as "userName", which may be
        // empty.
        etEmail = findViewById(R.id.et_email_id);
        String userNameSet = etEmail.getText().toString().trim();
        intent.putExtra("userName", userNameSet);

        // Request code 1 routes the result to the prefill branch of onActivityResult.
        startActivityForResult(intent, 1);
    }

    private void onSignUp() {
        Intent intent = new Intent(this,signUpActivity.class);
        startActivity(intent);
    }

    private void firstTimeSignIn() {
        Intent intent = new Intent(this, NewPasswordActivity.class);
        // Request code 2 routes a RESULT_OK return to continueWithFirstTimeSignIn.
        startActivityForResult(intent, 2);
    }

    private void gotoLoadingScreen(){
        hideProgressDialog();
        new StyleableToast.Builder(getApplicationContext()).text(SuccessLogin).textColor(Color.WHITE).backgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null)).build().show();

        // Navigation waits for the sign-in log callback, and it proceeds whether or not logging
        // succeeded.
        AppUtil.logSurveyorSignIn(new SurveyorEntryCallback() {
            @Override
            public void onComplete(boolean logged) {
                Intent intent = new Intent(getApplicationContext(), Loadingscreen.class);
                startActivity(intent);
                finish();
                // Applies the slide animation to the finish of this screen.
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    @Override
    public void responseReceiver(String callback, String filepath) {
        // Receives the result of the DownloadImages task started in
        // authenticationHandler.onSuccess.
        final ImageStorage imageStorage = new ImageStorage(LoginActivity.this);
        File img = null;
        if (AppPreference.getCognitoUserToken() != null){
            // The file is named after the saved sub id plus ".png"; the same id was passed to
            // DownloadImages.
            img  = imageStorage.getImage(AppPreference.getCognitoUserToken()+".png");
        }
        // If no file is found, an error toast is shown and the user stays on this screen with the
        // dialog closed, although sign-in data is already saved.
        if (img == null) {
            hideProgressDialog();
            AppUtil.showCustomToast(getResources().getString(R.string.server_error),1,R.color.error,R.color.white,LoginActivity.this);
            return;
        }
        // Only "success" saves the local image path into the profile; any other callback value
        // goes on without it.
        if (callback.equalsIgnoreCase("success")) {
            String path = img.getPath();
            profile.setProfilePicPath(path);
            AppPreference.saveUserProfile(new Gson().toJson(profile));
            gotoLoadingScreen();
        } else {
            gotoLoadingScreen();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch closes the soft keyboard for the focused view before the normal dispatch.
        View view = getCurrentFocus();
        AppUtil.closeSoftKeyboard(view,LoginActivity.this);
        return super.dispatchTouchEvent(event);
    }
}
