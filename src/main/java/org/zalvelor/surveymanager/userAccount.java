/*
 * Shows and edits the signed-in user's profile (name, email, gender, a read-only mobile number and
 * a picture), loading it from the saved Profile and writing changes both to preferences and to
 * user attributes in a Cognito user pool. A picture comes from the gallery or the camera. It must
 * pass an extension check, is cropped square, and is saved locally under the user's token. When
 * imageSelected is set, it is uploaded to S3 before the attributes are updated. updateProfile
 * fills fullName, emailID, Gender and mobileNum, and updateHandler reads them back, so the profile
 * is saved only after the remote update succeeds. Deleting the picture clears the remote attribute
 * first, then removes the S3 object if it was synced, then resets local state.
 */
package org.zalvelor.surveymanager;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import com.amazonaws.services.s3.AmazonS3URI;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.google.gson.Gson;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.zalvelor.surveymanager.constants.Analytics;
import org.zalvelor.surveymanager.interfaces.CallbackInterface;
import org.zalvelor.surveymanager.model.Profile;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.AppHelper;
import org.zalvelor.surveymanager.utils.AppUtil;
import org.zalvelor.surveymanager.utils.EventHelper;
import org.zalvelor.surveymanager.utils.ImageStorage;

public class userAccount extends BaseActivity {
    /**
     * Built once in onCreate as non-cancellable; it is shown at the start of each remote update
     * and hidden by every callback that ends one.
     */
    private ProgressDialog progressDialog;

    /**
     * These form values are captured by updateProfile and copied into the profile only when
     * updateHandler reports success.
     */
    private String fullName;
    private String mobileNum;
    private String emailID;
    /**
     * Holds "Male", "Female", "Transgender" or whatever value was stored; it is set from the
     * profile in init, by onRadioButtonClicked, and again in updateProfile.
     */
    private String Gender;

    private EditText etName;
    private RadioGroup rgGender;
    private EditText etMobile;
    private EditText etEmail;
    private ImageView uploadImage;

    private static CognitoUserPool userPool;
    private Profile profile;
    private String encodeImage;
    /**
     * File URI of the locally saved crop, set once a crop is stored and then handed to uploadToS3.
     */
    private Uri imageUri;
    AlertDialog.Builder window;
    /**
     * True only between saving a cropped picture and a successful attribute update or delete; it
     * decides whether updateProfile uploads first.
     */
    private Boolean imageSelected=false;
    /**
     * Content URI the camera app writes into; onActivityResult reads the capture from here, not
     * from the result intent.
     */
    private Uri cameraImgUri;
    /**
     * Request code for the camera capture; it must differ from Crop.REQUEST_PICK and
     * Crop.REQUEST_CROP so onActivityResult can tell the three results apart.
     */
    private static final int RESULT_CAMERA_IMAGE=1;
    /**
     * Regional S3 endpoint, set on both S3 clients after their region.
     */
    private String S3Endpoint="https://s3-ap-south-1.amazonaws.com/";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Initialised early so the pool and AWS settings that updateProfile and the delete path
        // read through AppHelper are ready.
        AppHelper.init(getApplicationContext());
        // The dialog must exist before init wires up buttons whose handlers show it.
        initProgressDialog("", "Please wait...");
        init();
        // The camera's output file outlives a screen recreated while the camera app is open.
        if (savedInstanceState != null)
            cameraImgUri = savedInstanceState.getParcelable("cameraImgUri");
        // Logs a profile-page-opened analytics event, with the event name also placed in the
        // bundle under the EVENT property.
        String eventName = new Analytics.Events().ON_PROFILE_PAGE_SELECTED;
        Analytics.Properties properties = new Analytics.Properties();
        Bundle bu = new Bundle();
        bu.putString(properties.EVENT, eventName);
        EventHelper.logEvent(getApplicationContext(),eventName,bu);
    }

    private void init()
    {
        imageSelected=false;
        // Falling back to an empty Profile keeps later setters off null, so the profile!=null
        // check below always passes.
        profile = AppPreference.getUserProfile();
        if (profile == null) profile = new Profile();
        etName = findViewById(R.id.et_name);
        rgGender = findViewById(R.id.rg_gender);
        etMobile = findViewById(R.id.et_phone_num);
        etEmail = findViewById(R.id.et_email_id);

        Uri imagepath=Uri.parse(profile.getProfilePicPath());

       String email=profile.getEmail();
       Gender=profile.getGender();

        // The mobile number is not editable because updateProfile uses it to name the Cognito user
        // in getUser(mobileNum).
        etMobile.setEnabled(false);
        Button btnAddlocation = findViewById(R.id.btn_verify);

        btnAddlocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateProfile();
            }
        });


        uploadImage=findViewById(R.id.upload_image);
        uploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUploadImage();
            }
        });

        if(profile!=null) {

            String name=profile.getName();
            String mobile=profile.getMobileNumber();

            // TextUtils.isEmpty already covers null, so a field keeps its layout default when the
            // stored value is null or empty.
            if(!TextUtils.isEmpty(name) && name!=null)
            {
                etName.setText(name);
            }
            if(!TextUtils.isEmpty(mobile) && mobile !=null)
            {
                etMobile.setText(mobile);
            }
            if(!TextUtils.isEmpty(email) && email!=null)
            {
                etEmail.setText(email);
            }
             // Matching ignores case. Any other value leaves no button checked, and updateProfile
             // then sends the stored Gender unchanged.
             if (!TextUtils.isEmpty(Gender) && Gender != null)
             {
                if(Gender.equalsIgnoreCase("Male"))
                {
                    rgGender.check(R.id.rb_male);
                }
                else if(Gender.equalsIgnoreCase("Female"))
                {
                    rgGender.check(R.id.rb_female);
                }
                else if(Gender.equalsIgnoreCase("Transgender"))
                {
                    rgGender.check(R.id.rb_transgender);
                }
            }


             // The stored path only has to be non-empty; the image itself is read from local
             // storage as the user token plus ".png". A missing file or an undecodable bitmap both
             // fall back to the default drawable.
             if (!TextUtils.isEmpty(profile.getProfilePicPath()) && imagepath!=null)
             {
                 ImageStorage imageStorage = new ImageStorage(getApplicationContext());
                 File file = imageStorage.getImage(AppPreference.getCognitoUserToken()+".png");

                 if(file!=null) {
                     Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                     if (bitmap != null) {
                         uploadImage.setImageBitmap(bitmap);
                     } else {
                         uploadImage.setImageDrawable(getDrawable(R.drawable.profile));
                     }
                 }
                 else
                 {
                     uploadImage.setImageDrawable(getDrawable(R.drawable.profile));
                 }
            }
        }
    }

    private void initProgressDialog(String title, String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
    }

    /**
     * Three flows end here. A gallery pick and a camera capture both go through isImageValid and
     * then beginCrop, and a finished crop is saved, shown and synced.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK && data!=null)
        {
            Uri selectedUri = data.getData();

        if(isImageValid(selectedUri))
        {
           beginCrop(selectedUri);
        }
        else
        {
            Toast
                    .makeText(getApplicationContext(), getString(R.string.image_invalid_format), Toast.LENGTH_LONG)
                    .show();
        }

    } else if (requestCode == RESULT_CAMERA_IMAGE && resultCode == RESULT_OK)
    {
            // The capture was written to cameraImgUri, so this branch reads that URI and does not
            // check data.
            if(isImageValid(cameraImgUri))
            {
                beginCrop(cameraImgUri);
            }
            else
                {
                Toast
                        .makeText(getApplicationContext(), getString(R.string.image_invalid_format), Toast.LENGTH_LONG)
                        .show();
            }
    }
    else if (requestCode == Crop.REQUEST_CROP && resultCode==RESULT_OK && data!=null) {
            //handle crop
            Uri imageuri= Crop.getOutput(data);

         try {
             Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageuri);



             // The saved file is named after the Cognito user token, the same name init and
             // uploadToS3 look up with ".png".
             String name= AppPreference.getCognitoUserToken();

             ImageStorage imageStorage = new ImageStorage(getApplicationContext());

             // A null return means the bitmap was not stored, and a server-error toast is shown
             // instead.
             if(imageStorage.saveToPictures(bitmap,name)!=null)
             {
                 String picturePath=imageStorage.getImage(AppPreference.getCognitoUserToken()).getPath();

                 imageUri=Uri.fromFile(imageStorage.getImage(AppPreference.getCognitoUserToken()));
                 imageSelected=true;
                 profile.setProfilePicPath(picturePath);
                 // Marked unsynced here; the upload callback in updateProfile sets the flag to
                 // true.
                 profile.setProfilePicSyncStatus(false);
                 // Each crop reuses the same output URI, and ImageView skips a URI equal to its
                 // current one, so clearing it first forces a reload.
                 uploadImage.setImageURI(null);
                 uploadImage.setImageURI(imageuri);
                 // Saving now keeps the new local picture even if the remote update below fails or
                 // is never attempted.
                 AppPreference.saveUserProfile(new Gson().toJson(profile));
                 // The local broadcast tells other in-app receivers that the picture changed.
                 Intent intent = new Intent("OnProfileImageChanged");
                 LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                 // When offline the picture stays local with its sync flag false.
                 if(AppUtil.isNetworkAvailable(this)) {
                     updateProfile();
                 }
             }
             else
             {
                 Toast
                         .makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_LONG)
                         .show();
             }

         } catch (IOException e) {
             e.printStackTrace();
             Toast
                     .makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_LONG)
                     .show();
         }
     }

        else if (requestCode == Crop.REQUEST_CROP && resultCode==Crop.RESULT_ERROR)
        {
            // Shows the crop library's error message for a failed crop.
            Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each crop writes to the same "cropped" file in the cache dir, overwriting the last one;
     * asSquare fixes a 1:1 aspect, and the result arrives as Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(this.getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Reads the form into given_name, email and gender attributes and updates the Cognito user
     * named by the mobile number. With a new picture, the upload runs off the UI thread first and
     * the "picture" attribute is added only if it succeeds; otherwise the attributes are sent
     * directly. Both routes end in updateHandler.
     */
    private void updateProfile()
    {
        progressDialog.show();
        final CognitoUserAttributes newAttribute=new CognitoUserAttributes();
        fullName=etName.getText().toString();
        emailID = etEmail.getText().toString();
        newAttribute.addAttribute("given_name",fullName);
        newAttribute.addAttribute("email",emailID);
        mobileNum=etMobile.getText().toString();
        // With no button checked the id is -1, no case matches, and Gender keeps its previous
        // value.
        int radioId = rgGender.getCheckedRadioButtonId();

        switch (radioId) {
            case R.id.rb_male:
                Gender = "Male";
                break;
            case R.id.rb_female:
                Gender = "Female";
                break;
            case R.id.rb_transgender:
                Gender = "Transgender";
                break;
        }

        newAttribute.addAttribute("gender",Gender);

        // When offline nothing is sent, but the form values are already captured into the fields
        // while the profile stays unchanged.
        if(!AppUtil.isNetworkAvailable(getApplicationContext()))
        {
            AppUtil.showErrorDialog(this,getString(R.string.no_internet));
            if(progressDialog.isShowing()){
                progressDialog.hide();
            }
        }
        else
        {
            if (imageSelected)
            {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        uploadToS3(imageUri, new CallbackInterface() {
                            @Override
                            public void onSuccess(String imageURL) {
                                // newAttribute is final so this callback, on the background
                                // thread, can add the URL before the update is sent.
                                newAttribute.addAttribute("picture", imageURL);
                                profile.setProfilePicPublicUrl(imageURL);
                                profile.setProfilePicSyncStatus(true);
                                // The URL and sync flag are set in memory only; they are saved
                                // when updateHandler succeeds.
                                AppHelper.getPool().getUser(mobileNum).updateAttributesInBackground(newAttribute, updateHandler);
                            }

                            @Override
                            public void onFailure(final String error) {
                                // The upload reports from a background thread, so the dialog and
                                // toast are posted to the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(progressDialog.isShowing()){
                                            progressDialog.hide();
                                        }
                                        Toast
                                                .makeText(getApplicationContext(), error, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                });
                            }
                        });
                    }
                });
            }
             else
                {
              AppHelper.getPool().getUser(mobileNum).updateAttributesInBackground(newAttribute, updateHandler);
            }
        }
    }

    /**
     * On success, copies the captured form values into the profile, saves it as JSON, and clears
     * imageSelected so the next save does not upload again. On failure the profile is left as it
     * was and the formatted error is shown.
     */
    UpdateAttributesHandler updateHandler=new UpdateAttributesHandler() {

        @Override
        public void onSuccess(List<CognitoUserCodeDeliveryDetails> list)
        {
            profile.setEmail(emailID);
            profile.setGender(Gender);
            profile.setName(fullName);
            AppPreference.saveUserProfile(new Gson().toJson(profile));
            imageSelected=false;
            if(progressDialog.isShowing()){
                progressDialog.hide();
            }
            Toast.makeText(userAccount.this,"Profile Updated",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Exception e)
        {
            if(progressDialog.isShowing())
            {
                progressDialog.hide();
            }
            Toast.makeText(userAccount.this,AppHelper.formatException(e),Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Runs after the "picture" attribute has been cleared. If the picture was synced and has a
     * public URL, the bucket and key are parsed from that URL and the object is deleted off the UI
     * thread before postDeleteImage runs on the main thread. Otherwise only local state is reset.
     */
    UpdateAttributesHandler updateCognitoHandler =new UpdateAttributesHandler() {

        @Override
        public void onSuccess(List<CognitoUserCodeDeliveryDetails> list) {
           //Deleting from S3
            if(profile.getProfilePicSyncStatus())
            {

                if(!TextUtils.isEmpty(profile.getProfilePicPublicUrl())) {

                    AmazonS3URI s3fileUri = new AmazonS3URI(profile.getProfilePicPublicUrl());

                    String s3Bucket = s3fileUri.getBucket();
                    String s3Key = s3fileUri.getKey();

                    String keyID = AppHelper.getAWSAccessKey();
                    String secKey = AppHelper.getAwsSecretkey();

                    BasicAWSCredentials awsCredentials = new BasicAWSCredentials(keyID, secKey);
                    AmazonS3 s3Client = new AmazonS3Client(awsCredentials);
                    // Sets the JVM-wide DNS cache lifetime to 60 seconds.
                    Security.setProperty("networkaddress.cache.ttl", "60");
                    s3Client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
                    // Setting the endpoint after the region makes requests go to that host.
                    s3Client.setEndpoint(S3Endpoint);

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            s3Client.deleteObject(s3Bucket, s3Key);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    postDeleteImage();
                                }
                            });
                        }
                    });
                }
                else
                {
                   postDeleteImage();
                }
            }
            else
            {
                postDeleteImage();
            }
        }

        @Override
        public void onFailure(Exception e) {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Toast.makeText(userAccount.this, AppHelper.formatException(e), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Updates Gender as soon as a button is tapped; an event from a button that is not checked
     * leaves it alone.
     */
    public void onRadioButtonClicked(View view)
    {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        switch(view.getId()) {
            case R.id.rb_male:
                if (checked)
                    Gender = "Male";
                break;
            case R.id.rb_female:
                if (checked)
                    Gender = "Female";
                break;

            case R.id.rb_transgender:
                if (checked)
                    Gender = "Transgender";
                break;

        }
    }
    /**
     * Offers gallery or camera, where index 0 or 1 of which matches the order of options. Camera
     * and storage permissions are checked on every choice, and the picker or camera starts only
     * once they are granted.
     */
    public void onUploadImage()
    {
        String[] options={getString(R.string.gallery),getString(R.string.camera)};
        final  String permission_denied_message = getResources().getString(R.string.permission_denied_message);
        window = new AlertDialog.Builder(this);
        window.setTitle(getString(R.string.select_an_option));
        window.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {

                PermissionListener permissionlistener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {

                        if (which == 0) {
                            //Gallery
                            Crop.pickImage(userAccount.this);
                        } else if (which == 1) {
                            //camera
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Ensure that there's a camera activity to handle the intent
                            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                // Create the File where the photo should go
                                File photoFile = null;
                                try {
                                    // If the file cannot be created, the failure is only logged,
                                    // photoFile stays null and the camera is not started.
                                    photoFile = createImageFile();
                                } catch (IOException ex) {
                                    Log.d("exception", ex.getMessage());
                                }
                                // Continue only if the File was successfully created
                                if (photoFile != null) {
                                    // The FileProvider content URI lets the camera app write into
                                    // this app's file; the authority must match a declared
                                    // provider, or getUriForFile throws.
                                    cameraImgUri = FileProvider.getUriForFile(userAccount.this,
                                            "com.ankaha.android.fileprovider",
                                            photoFile);
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri);
                                    startActivityForResult(takePictureIntent, RESULT_CAMERA_IMAGE);
                                }
                            }
                        }
                        else
                            {
                            Toast
                                    .makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions)
                    {
                        Toast
                                .makeText(getApplicationContext(), permission_denied_message, Toast.LENGTH_SHORT)
                                .show();
                    }
                };
                TedPermission.with(getApplicationContext())
                        .setPermissionListener(permissionlistener)
                        .setDeniedMessage(permission_denied_message)
                        .setPermissions(Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .check();
            }
        });
        window.show();

    }
    /**
     * Builds the prefix from JPEG_, a yyyyMMdd_HHmmss stamp and an underscore. createTempFile adds
     * a unique part before ".jpg", so two captures in the same second still get distinct files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir may return null, and createTempFile then falls back to the default
        // temp directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate.
        outState.putParcelable("cameraImgUri", cameraImgUri);
    }

    /**
     * Maps the resolver's MIME type to an extension and accepts only png, jpg or jpeg. For
     * example, "image/jpeg" maps to "jpg" and passes, "image/gif" maps to "gif" and fails, and an
     * unknown type gives null and fails.
     */
    public Boolean isImageValid(Uri uri)
    {
        Boolean result=false;
        ContentResolver cr = getApplicationContext().getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getExtensionFromMimeType(cr.getType(uri));
         if(type != null && (type.equalsIgnoreCase("png") || type.equalsIgnoreCase("jpg") || type.equalsIgnoreCase("jpeg")))
             result=true;

             return result;
    }

    /**
     * Makes a blocking network call, so it must run off the main thread, as updateProfile
     * arranges; the callback fires on that same thread. If the profile already has a public URL,
     * its last path segment is reused as the key, so the new upload overwrites the old object (a
     * URL ending in "image.123.png" gives that key). Otherwise the key is "image." plus the
     * current millis plus ".png".
     */
    public void uploadToS3(Uri contentUri, CallbackInterface callback) {

        String keyID = AppHelper.getAWSAccessKey();
        String secKey = AppHelper.getAwsSecretkey();
        String bucketName=AppHelper.getAwsS3Bucket();
        String existingImageURL=profile.getProfilePicPublicUrl();
        String keyName;

        if(existingImageURL.isEmpty()) {
            keyName = "image." + System.currentTimeMillis() + ".png";
        }
        else {
            Uri uri=Uri.parse(existingImageURL);
            keyName = uri.getLastPathSegment();
        }

        BasicAWSCredentials awsCredentials = new BasicAWSCredentials(keyID, secKey);
        AmazonS3 s3Client = new AmazonS3Client(awsCredentials);
        Security.setProperty("networkaddress.cache.ttl", "60");
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
        s3Client.setEndpoint(S3Endpoint);

        ImageStorage imageStorage = new ImageStorage(getApplicationContext());
        // Uploads the locally stored picture found by user token plus ".png"; a missing file
        // reports failure without contacting S3.
        File file = imageStorage.getImage(AppPreference.getCognitoUserToken()+".png");

        if(file!=null) {

            // The public-read ACL lets the URL returned below be fetched without credentials.
            PutObjectRequest por = new PutObjectRequest(bucketName, keyName, file).withCannedAcl(CannedAccessControlList.PublicRead);

            try {
                s3Client.putObject(por);
                // The URL uses the bucket-as-host form, and the delete path parses bucket and key
                // back out of it.
                String strURL = "https://" + bucketName + ".s3.amazonaws.com/" + keyName;
                callback.onSuccess(strURL);
            } catch (AmazonServiceException ase) {
                System.out.println("Error Message:    " + ase.getMessage());
                System.out.println("HTTP Status Code: " + ase.getStatusCode());
                System.out.println("AWS Error Code:   " + ase.getErrorCode());
                System.out.println("Error Type:       " + ase.getErrorType());
                System.out.println("Request ID:       " + ase.getRequestId());
                callback.onFailure(getString(R.string.server_error));
            } catch (AmazonClientException ace) {
                System.out.println("Error Message: " + ace.getMessage());
                callback.onFailure(getString(R.string.server_error));
            }
        }
        else
        {
            callback.onFailure(getString(R.string.server_error));
        }

    }
    /**
     * Asks for confirmation. "Yes" sets the current user's "picture" attribute to an empty string
     * and continues in updateCognitoHandler; "No" only closes the dialog.
     */
    public void deleteImage(View view)
    {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("Are you sure to proceed?");
        builder1.setCancelable(false);

        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      progressDialog.show();
                      CognitoUserAttributes newAttribute=new CognitoUserAttributes();
                      newAttribute.addAttribute("picture","");
                      AppHelper.getPool().getCurrentUser().updateAttributesInBackground(newAttribute, updateCognitoHandler);
                    }
                });

        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.setTitle("Confirm delete");
        alert11.show();
    }

    /**
     * Resets the view to the default drawable, hides the trash button, clears the picture path,
     * public URL and sync flag, and saves the profile. It also stores an empty list under
     * "Profile" plus the user token. Because it touches views, the S3 path posts it to the main
     * thread.
     */
    private void postDeleteImage()
    {
        imageSelected=false;
        uploadImage.setImageURI(null);
        uploadImage.setImageDrawable(getDrawable(R.drawable.profile));
        ImageButton image=findViewById(R.id.trash);
        image.setVisibility(View.GONE);

        profile.setProfilePicPath("");
        profile.setProfilePicSyncStatus(false);
        profile.setProfilePicPublicUrl("");

        AppPreference.saveUserProfile(new Gson().toJson(profile));
        AppPreference.savelist("",("Profile" + AppPreference.getCognitoUserToken()));

        if(progressDialog.isShowing()){
            progressDialog.hide();
        }
         Toast.makeText(getApplicationContext(), getString(R.string.profile_updated), Toast.LENGTH_LONG).show();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the soft keyboard on any touch before normal dispatch, so tapping outside a field
        // dismisses it.
        AppUtil.closeSoftKeyboard(getCurrentFocus(), this);
        return super.dispatchTouchEvent(ev);
    }
}
