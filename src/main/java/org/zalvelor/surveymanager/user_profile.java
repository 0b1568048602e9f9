/*
 * Shows the signed-in user's stored profile, lets them edit name, mobile number, gender and photo,
 * and saves the result. onCreate fills the form from the profile held in AppPreference and builds
 * a Cognito user-pool client for the stored email. saveProfile merges the form into latestProfile,
 * then either writes it to AppPreference as JSON or sends given_name and gender to Cognito on a
 * SaveProfile task, whose updateHandler then writes the same JSON. A photo reaches the profile
 * only through newProfilePic, which onActivityResult fills after launchCamera has set imageUri, so
 * the photo must be taken before the next save.
 */
package org.zalvelor.surveymanager;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.UpdateAttributesHandler;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentityprovider.AmazonCognitoIdentityProvider;
import com.amazonaws.services.cognitoidentityprovider.AmazonCognitoIdentityProviderClient;
import com.amazonaws.services.cognitoidentityprovider.model.AttributeType;
import com.google.gson.Gson;

import info.hoang8f.widget.FButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.zalvelor.surveymanager.fragments.SyncFragment;
import org.zalvelor.surveymanager.interfaces.PermissionCallBack;
import org.zalvelor.surveymanager.model.Profile;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.AppUtil;
import org.zalvelor.surveymanager.viewmodel.UpdateAttributes;

public class user_profile extends BaseActivity {

    private EditText etName;
    private EditText etMobile;
    private RadioGroup rgGender;
    private ImageView profilePic;
    /**
     * Null when AppPreference held no profile at start; otherwise saveProfile edits this same
     * object, because latestProfile is assigned this reference rather than a copy.
     */
    private Profile profile;
    /**
     * Written by saveProfile and read later by updateHandler, so it must hold the merged profile
     * before SaveProfile runs.
     */
    Profile latestProfile;
    /**
     * Set by launchCamera before the camera starts; onActivityResult reads the captured file back
     * from here.
     */
    private Uri imageUri;
    /**
     * Base64 text of the last captured JPEG; stays null until a capture succeeds, and saveProfile
     * only applies it when non-empty.
     */
    private String newProfilePic;
    private static final int REQUEST_IMAGE_CAPTURE = 200;
    /**
     * Kept as a field so the cancel listener in showDialog can dismiss it.
     */
    private Dialog dialog;
    private static final String TAG = SyncFragment.class.getSimpleName();
    BaseActivity base;
    private static final String clientId = "YOUR_CLIENT_ID";     //REPLACE WITH YOUR CLIENTID
    private static final String clientSecret = "YOUR_CLIENT_SECRET"; //REPLACE WITH YOUR CLIENTSECRET
    private static final String userPoolId = "YOUR_USER_POOL_ID"; //REPLACE WITH YOUR POOLID
    private static final Regions cognitoRegion = Regions.US_EAST_1;
    /**
     * Static but rebuilt on every onCreate, so it always uses the constants above.
     */
    private static CognitoUserPool userPool;
    /**
     * Reused by each online save, which overwrites its name and value before sending.
     */
    AttributeType name;
    AttributeType gender;
    AuthenticationDetails authenticationDetails;
    CognitoUserAttributes attributes;
    CognitoUser user;
    public UpdateAttributes updatedAttributes;
    List<AttributeType> userAttributes;
    CognitoUserAttributes update;
    CognitoUserAttributes update1;





    /**
     * The Cognito client uses anonymous credentials, so the pool is reached only with the client
     * id, secret and pool id; the user is looked up by the trimmed email from AppPreference.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
       userAttributes = new ArrayList<>();
        name = new AttributeType();
         gender = new AttributeType();
        ClientConfiguration clientConfguration = new ClientConfiguration();

        AmazonCognitoIdentityProvider cipClient = new AmazonCognitoIdentityProviderClient(new AnonymousAWSCredentials(), clientConfguration);
        cipClient.setRegion(Region.getRegion(cognitoRegion));

        userPool = new CognitoUserPool(getApplicationContext(), userPoolId, clientId, clientSecret, cipClient);
        user = userPool.getUser((AppPreference.getUserMail()).trim());
        TextView  email = findViewById(R.id.tv_email);
        profilePic = findViewById(R.id.profile_pic);
        etName = findViewById(R.id.et_name);
        etMobile = findViewById(R.id.et_mobile_number);
        rgGender = findViewById(R.id.rg_gender);
       FButton goLive = findViewById(R.id.btn_upgrade);
        if(AppPreference.getUserProfile() != null){
            profile = AppPreference.getUserProfile();
            if(!TextUtils.isEmpty(profile.getProfilePic())){
                // The stored picture is Base64 text, the same form onActivityResult produces, so
                // it is decoded back into bytes and then into a bitmap.
                byte[] decodedString = Base64.decode(profile.getProfilePic(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                profilePic.setImageBitmap(decodedByte);
            }
            if(!TextUtils.isEmpty(profile.getName())){
                etName.setText(profile.getName());
            }
            if(!TextUtils.isEmpty(profile.getMobileNumber())){
                etMobile.setText(profile.getMobileNumber());
            }
            if(!TextUtils.isEmpty(profile.getGender())){
                // Any stored gender other than "Male", ignoring case, selects the female button;
                // "MALE" selects male, "Other" selects female.
                if(profile.getGender().equalsIgnoreCase("Male")){
                    rgGender.check(R.id.rb_male);
                }else{
                    rgGender.check(R.id.rb_female);
                }
            }
        }
        goLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of this check, saveProfile is normally entered only when online.
                if(AppUtil.isNetworkAvailable(getApplicationContext()))
                    saveProfile();
                else
                    AppUtil.showErrorDialog(getApplicationContext(),"Network Not Available");

            }
        });

        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        email.setText(AppPreference.getUserMail());
    }

    public void showDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
         Button btnInstall = dialog.findViewById(R.id.btn_install);
        dialog.setCanceledOnTouchOutside(false);
        // The back key closes the dialog, while a touch outside it does not.
        dialog.setCancelable(true);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    public void showNoUpdateDialog() {
        // A local dialog, separate from the field, so the field's dialog is not replaced.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_no_update_dialog);
        Button btnOk = dialog.findViewById(R.id.btn_ok);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }
    /**
     * Empty fields leave earlier values in place: clearing the name box keeps the old name, and
     * with no radio button checked the earlier gender stays.
     */
    private void saveProfile() {

        if(profile != null){
            latestProfile = profile;
        }else{
            latestProfile = new Profile();
        }
            if(!TextUtils.isEmpty(newProfilePic)){
                latestProfile.setProfilePic(newProfilePic);
            }
        if(!TextUtils.isEmpty(etName.getText())){
            latestProfile.setName(etName.getText().toString().trim());
        }
        if(!TextUtils.isEmpty(etMobile.getText())){
            latestProfile.setMobileNumber(etMobile.getText().toString().trim());
        }
        // Only the two gender buttons are handled; any other id, including -1 for none checked,
        // leaves the gender unchanged.
        switch (rgGender.getCheckedRadioButtonId()){
            case R.id.rb_female:
                latestProfile.setGender("Female");
                break;
            case R.id.rb_male:
                latestProfile.setGender("Male");
                 break;
        }
        // When offline, the profile is only saved locally. When online, the local save happens in
        // updateHandler once Cognito responds.
        if(!AppUtil.isNetworkAvailable(getApplicationContext())){
            AppPreference.saveUserProfile(new Gson().toJson(latestProfile));

        }else{
            // given_name and gender are standard Cognito attribute names; only these two are sent,
            // so mobile number and photo stay local.
            name.setName("given_name");
            name.setValue(latestProfile.getName());
            gender.setName("gender");
            gender.setValue(latestProfile.getGender());
            userAttributes.add(name);
            userAttributes.add(gender);
            updatedAttributes = new UpdateAttributes(userAttributes);
            // The network call must not run on the main thread, so it goes through an AsyncTask.
            new SaveProfile().execute();


        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed capture returns another result code and leaves newProfilePic
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                Uri taken = imageUri;
                getApplicationContext().getContentResolver().notifyChange(taken, null);
                ContentResolver cr = getApplicationContext().getContentResolver();
                Bitmap bitmap;

                try {
                    InputStream input = cr.openInputStream(taken);
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // The first pass reads only the photo's dimensions, without allocating pixels,
                    // to pick a sample size.
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(input, null, bmOptions);
                    int desiredWidth = 500;
                    int desiredHeight = 500;
                    // Determine how much to scale down the image
                    int photoW = bmOptions.outWidth;
                    int photoH = bmOptions.outHeight;
                    // Integer division gives the shrink step: a 4000x3000 photo gives min(8, 6) =
                    // 6, while a photo under 500 pixels on either side gives 0, which the next
                    // line raises to 1.
                    int scaleFactor = Math.min(photoW / desiredWidth, photoH
                            / desiredHeight);
                    if (scaleFactor < 1) scaleFactor = 1;

                    bmOptions.inJustDecodeBounds = false;
                    bmOptions.inSampleSize = scaleFactor;
                    bmOptions.inPurgeable = true;

                    // The bounds pass has consumed the first stream, so the file is opened again
                    // for the real decode.
                    input = cr.openInputStream(taken);
                    bitmap = BitmapFactory.decodeStream(input, null, bmOptions);
                    profilePic.setImageBitmap(bitmap);
                    input.close();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // JPEG at quality 50 keeps the Base64 text that is later saved as JSON small.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                    byte[] byteArray = stream.toByteArray();

                    stream.flush();
                    stream.close();

                    newProfilePic = Base64.encodeToString(byteArray,Base64.DEFAULT);

                } catch (Exception exception) {
                    // Any failure in the block, such as an unreadable file, a null bitmap or a
                    // stream error, ends here with a toast and keeps the previous picture.
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_load), Toast.LENGTH_SHORT).show();
                }

            }

        }

    }
    private long value(String string) {
        string = string.trim();
        if (string.contains(".")) {
            final int index = string.lastIndexOf(".");
            return value(string.substring(0, index)) * 100
                    + value(string.substring(index + 1));
        } else {
            return Long.valueOf(string);
        }
    }

    /**
     * The permission request is handled by BaseActivity; only a granted result starts the camera.
     */
    public void launchCamera(){
        requestCameraWritePermission(new PermissionCallBack() {
            @Override
            public void permissionGranted(boolean granted) {
                if (granted) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Each capture writes to the same Pic.jpg in external storage, replacing the
                    // previous photo.
                    File photo = new File(Environment.getExternalStorageDirectory(),  "Pic.jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photo));
                    // The result intent is not used to find the photo, so its location is kept
                    // here for onActivityResult.
                    imageUri = Uri.fromFile(photo);
                    startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);

                }
            }
        });


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The up arrow in the action bar closes this screen.
        if(id == android.R.id.home){
            finish();
            return true;
        }
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consuming the event stops further handling of the settings item.
            return true;
        }
       return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Hide the keyboard on any touch
        AppUtil.closeSoftKeyboard(getCurrentFocus(), this);
        // The touch is still passed on after the keyboard is hidden, so taps on views behave as
        // usual.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Success and failure both save latestProfile locally, so the stored copy shows the edits
     * whether or not Cognito accepted them.
     */
    UpdateAttributesHandler updateHandler =new UpdateAttributesHandler() {
        @Override
        public void onSuccess(List<CognitoUserCodeDeliveryDetails> attributesVerificationList) {
            AppPreference.saveUserProfile(new Gson().toJson(latestProfile));
        }

        @Override
        public void onFailure(Exception exception) {
             AppPreference.saveUserProfile(new Gson().toJson(latestProfile));
        }
    };
    /**
     * Runs the Cognito attribute update off the main thread, with toasts on the main thread before
     * and after.
     */
    class SaveProfile extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... params) {

            // This runs off the main thread. The outcome is reported through updateHandler, not through
            // this task's result.
            user.updateAttributes(updatedAttributes, updateHandler);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(getApplicationContext(),"Updating ProfileActivity",Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This toast appears once doInBackground returns, whatever updateHandler later reports.
            Toast.makeText(getApplicationContext(),"ProfileActivity Saved Successfully",Toast.LENGTH_SHORT).show();
        }
    }
    }
