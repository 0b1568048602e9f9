/*
 * Uploads the current user's locally stored profile picture to an S3 bucket with public-read
 * access, then records the resulting URL on the cached Profile and in the Cognito user's "picture"
 * attribute. doInBackground performs the upload synchronously. The attribute update then runs in
 * the background through updateHandler, whose success callback saves the Profile as JSON in
 * AppPreference. The Profile is read once when the task object is created, so the upload and the
 * later save act on that same instance.
 */
package org.zalvelor.surveymanager.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.UpdateAttributesHandler;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.google.gson.Gson;

import java.io.File;
import java.security.Security;
import java.util.List;

import org.zalvelor.surveymanager.model.Profile;
import org.zalvelor.surveymanager.preference.AppPreference;

public class UploadImages extends AsyncTask {

    Context context;
    CognitoUserPool userPool;
    /**
     * Loaded at construction; doInBackground changes this instance and updateHandler serializes
     * it, so profile changes made elsewhere after construction are not seen here.
     */
    Profile profile = AppPreference.getUserProfile();

    private String S3Endpoint = "https://s3-ap-south-1.amazonaws.com/";

    public UploadImages(Context context, CognitoUserPool userPool) {
        this.context = context;
        this.userPool = userPool;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        final String AWS_ACCESS_KEY = AppHelper.getAWSAccessKey();
        final String AWS_SECRET_KEY = AppHelper.getAwsSecretkey();
        final String AWS_S3_BUCKET = AppHelper.getAwsS3Bucket();

        String profilepicurl = profile.getProfilePicPublicUrl();

        String keyname;

        // With no URL yet, a fresh key such as image.<millis>.png is made; otherwise the last path
        // segment of the existing URL is reused, so the upload replaces the same S3 object and the
        // public URL stays the same.
        if (profilepicurl.isEmpty()) {
            keyname = "image." + System.currentTimeMillis() + ".png";
        } else {
            keyname = Uri.parse(profilepicurl).getLastPathSegment();
        }

        BasicAWSCredentials credentials = new BasicAWSCredentials(AWS_ACCESS_KEY, AWS_SECRET_KEY);
        AmazonS3 s3Client = new AmazonS3Client(credentials);

        // Sets the JVM-wide DNS cache lifetime to 60 seconds before the client resolves its
        // endpoint.
        Security.setProperty("networkaddress.cache.ttl", "60");
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
        s3Client.setEndpoint(S3Endpoint);

        new ImageStorage(context);
        // The picture is looked up by file name, the Cognito user token plus ".png"; when no file
        // is returned, nothing is uploaded and the profile is left unchanged.
        File file = ImageStorage.getImage(AppPreference.getCognitoUserToken() + ".png");

        if (file != null) {

            PutObjectRequest putObjectRequest = new PutObjectRequest(AWS_S3_BUCKET,
                    keyname, file).withCannedAcl(CannedAccessControlList.PublicRead);

            try {

                s3Client.putObject(putObjectRequest);

                // The public URL uses the bucket-hostname form rather than S3Endpoint, and it is
                // recorded only after putObject returns without throwing.
                String publicurl = "https://" + AWS_S3_BUCKET + ".s3.amazonaws.com/" + keyname;

                profile.setProfilePicPublicUrl(publicurl);
                profile.setProfilePicSyncStatus(true);

                CognitoUserAttributes updatePicAttr = new CognitoUserAttributes();
                updatePicAttr.addAttribute("picture", publicurl);

                // Without a user pool, the Profile is changed in memory only, because
                // updateHandler is what saves it.
                if(userPool != null) {
                    userPool.getCurrentUser().updateAttributesInBackground(updatePicAttr, updateHandler);
                }

            } catch (AmazonServiceException ase) {
                System.out.println("Error Message:    " + ase.getMessage());
                System.out.println("HTTP Status Code: " + ase.getStatusCode());
                System.out.println("AWS Error Code:   " + ase.getErrorCode());
                System.out.println("Error Type:       " + ase.getErrorType());
                System.out.println("Request ID:       " + ase.getRequestId());
            } catch (AmazonClientException ace) {
                System.out.println("Error Message: " + ace.getMessage());
            }
        }

        return null;
    }

    UpdateAttributesHandler updateHandler = new UpdateAttributesHandler() {

        @Override
        public void onSuccess(List<CognitoUserCodeDeliveryDetails> attributesVerificationList) {
            // Runs only after Cognito accepts the new picture attribute; the Profile, already
            // holding the new URL and sync flag, is stored as JSON.
            String jsonString = new Gson().toJson(profile);
            AppPreference.saveUserProfile(jsonString);
            AppPreference.getUserProfile();
        }

        @Override
        public void onFailure(Exception exception) {
            exception.printStackTrace();
        }
    };
}
