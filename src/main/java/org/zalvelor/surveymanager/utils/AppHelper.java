/*
 * Static holder for the Cognito user pool and the AWS settings, shared app-wide. init builds the
 * pool once from the public id fields and records the application context; getUserPool builds it
 * lazily, but only when both ids are present. formatException turns service exceptions into short
 * user-facing text. The first-time-login password and attribute map are static, so they carry
 * values from one sign-in step to the next until overwritten.
 */
package org.zalvelor.surveymanager.utils;

import android.content.Context;
import android.provider.Settings;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.Map;

import org.zalvelor.surveymanager.constants.AppConstant;

/**
 * Holds the Cognito user pool and the AWS settings. ZalvelorApp sets the pool, client and key
 * values from the native "keys" library before init builds the pool.
 */
public class AppHelper {
    /**
     * Read by the CognitoUserPool constructor in init, so these must be set before the first init
     * call; setting them later has no effect on an existing pool.
     */
    public static String userPoolId;
    public static String clientId;
    public static String awsAccessKey;
    public static String awsSecretkey;

    /**
     * Region is fixed here and passed to the pool in init.
     */
    private static final Regions cognitoRegion = Regions.US_EAST_1;
    private static final String AWS_VIDEO_FOLDER = "videos";

    private static CognitoUserPool userPool;
    private static Context appContext;
    private static CognitoDevice thisDevice;
    private static String passwordForFirstTimeLogin;
    /**
     * put replaces the value for a repeated attribute name; the getter returns this same map
     * instance.
     */
    private static Map<String, String> firstTimeLogInUpdatedAttributes = new HashMap<>();

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        // The pool is built only once; later init calls refresh appContext only.
        if (userPool == null) {
            userPool = new CognitoUserPool(appContext, userPoolId, clientId, null,
                    new ClientConfiguration(), cognitoRegion);
        }
    }

    public static CognitoUserPool getPool() {
        return userPool;
    }

    /**
     * Returns null while the pool values from the "keys" library are not set.
     */
    public static CognitoUserPool getUserPool(Context context) {
        // E.g. with userPoolId set but clientId null, init is skipped and null comes back.
        if (userPool == null && userPoolId != null && clientId != null) {
            init(context);
        }
        return userPool;
    }

    /**
     * The service's message without the "(Service: ...)" details, e.g. "User is not confirmed."
     */
    public static String formatException(Exception exception) {
        // For service errors getErrorMessage is used, which is the bare message; other exceptions
        // fall back to getMessage.
        String message = exception instanceof AmazonServiceException
                ? ((AmazonServiceException) exception).getErrorMessage() : exception.getMessage();
        if (message == null || message.isEmpty()) {
            return "Internal error";
        }
        // The regex escapes the parenthesis; "User is not confirmed. (Service: ...)" becomes "User
        // is not confirmed.", and text without "(Service" is returned trimmed and otherwise whole.
        return message.split("\\(Service")[0].trim();
    }

    public static void newDevice(CognitoDevice device) {
        thisDevice = device;
    }

    public static void setPasswordForFirstTimeLogin(String password) {
        passwordForFirstTimeLogin = password;
    }

    public static String getPasswordForFirstTimeLogin() {
        return passwordForFirstTimeLogin;
    }

    public static void setUserAttributeForFirstTimeLogin(String attributeName, String attributeValue) {
        firstTimeLogInUpdatedAttributes.put(attributeName, attributeValue);
    }

    public static Map<String, String> getUserAttributesForFirstTimeLogin() {
        return firstTimeLogInUpdatedAttributes;
    }

    public static String getAWSAccessKey() {
        return awsAccessKey;
    }

    public static String getAwsSecretkey() {
        return awsSecretkey;
    }

    public static String getAwsS3Bucket() {
        return AppConstant.Constant.S3BUCKET;
    }

    public static String getAwsVideoFolder() {
        return AWS_VIDEO_FOLDER;
    }

    public static String getDeviceID() {
        // Uses appContext, so init must have run before this is called.
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
