/*
 * Drives a phone-number password reset against a Cognito user pool. A tap on the verify button
 * cleans and validates the number, then asks the pool to start a forgot-password flow for the
 * picker's full number. forgotPasswordHandler receives the request for a reset code, keeps the
 * continuation and opens ForgotPasswordVerification with request code 1. The new password and code
 * that screen returns go back through the continuation, and a success reply hands the cleaned
 * number back to the caller before finishing. The loader's progress dialog is shown before each
 * pool call and hidden first in every handler callback.
 */
package org.zalvelor.surveymanager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.hbb20.CountryCodePicker;

import org.zalvelor.surveymanager.utils.AppHelper;
import org.zalvelor.surveymanager.utils.AppUtil;
import org.zalvelor.surveymanager.utils.Loader;

public class PasswordRecoverActivity extends BaseActivity {

    private CountryCodePicker ccp;
    private EditText username;
    private Loader loader = new Loader();
    /**
     * Holds the pending step of the pool's reset flow between opening the verification screen and
     * receiving its result.
     */
    private ForgotPasswordContinuation forgotPasswordContinuation;
    /**
     * Prefilled from the "userName" extra, then overwritten with the cleaned text on each submit;
     * exit returns it to the caller.
     */
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recover);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Bundle information = getIntent().getExtras();
        if(information!=null){
            if(information.containsKey("userName")){
                userName = information.getString("userName");
            }
        }

        ccp = findViewById(R.id.ccp);
        username = findViewById(R.id.et_username);

        if(userName!=null) {
            username.setText(userName);
        }

        // Registering the field lets the picker join its selected country code with this text in
        // getFullNumberWithPlus, which is the name every pool call here uses.
        ccp.registerCarrierNumberEditText(username);

        // Places the cursor after any prefilled text.
        username.setSelection(username.getText().length());

        Button submit = findViewById(R.id.btn_verify);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPasswordConfCode();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1){
            if(resultCode == RESULT_OK) {
                // Both extras must be non-null and non-empty; otherwise the result is dropped and
                // no dialog is shown.
                String newPass = data.getStringExtra("newPass");
                String code = data.getStringExtra("code");

                // Set new password
                if(newPass!=null && code!= null && !newPass.isEmpty() && !code.isEmpty()) {
                    loader.showProgressDialog(this, "Setting new password...");
                    // The continuation is set by getResetCode, which is the only path that
                    // launches request 1; a screen recreated since then lacks it and confirms the
                    // code for the same number directly.
                    if (forgotPasswordContinuation == null) {
                        AppHelper.getUserPool(getApplicationContext()).getUser(ccp.getFullNumberWithPlus()).confirmPasswordInBackground(code, newPass, forgotPasswordHandler);
                        return;
                    }
                    forgotPasswordContinuation.setPassword(newPass);
                    forgotPasswordContinuation.setVerificationCode(code);
                    forgotPasswordContinuation.continueTask();
                }
            }
        }
    }

    private void sendPasswordConfCode() {
        String teleVerifusername = username.getText().toString();
        // Example: "(555) 123-4567" becomes "5551234567"; a leading + is a symbol, not
        // punctuation, so it stays. Only this cleaned copy is validated and stored, while the pool
        // lookup still reads the number through the picker.
        teleVerifusername = teleVerifusername.replaceAll("[\\p{P}\\s]",""); // Remove punctuation and spaces
        userName = teleVerifusername;

        if (validatePhoneNumber(teleVerifusername,username)) {
            loader.showProgressDialog(PasswordRecoverActivity.this,"Sending Verification code");
            // The pool answers through forgotPasswordHandler, either with getResetCode to ask for
            // the code or with onFailure.
            AppHelper.getPool().getUser(ccp.getFullNumberWithPlus()).forgotPasswordInBackground(forgotPasswordHandler);
        }

    }

    private boolean validatePhoneNumber(String telephone,EditText telephoneText) {
        // Patterns.PHONE must match the whole string, so any leftover character it does not allow
        // rejects the number and puts the error on the field.
        if (TextUtils.isEmpty(telephone) || !Patterns.PHONE.matcher(telephone).matches()) {
            telephoneText.setError("Invalid phone number.");
            return false;
        }
        return true;
    }

    /**
     * Keeps the continuation so onActivityResult can finish the flow, and passes along the
     * destination and delivery medium the pool reported.
     */
    private void getForgotPasswordCode(ForgotPasswordContinuation forgotPasswordContinuation) {
        this.forgotPasswordContinuation = forgotPasswordContinuation;
        Intent intent = new Intent(this,ForgotPasswordVerification.class);
        intent.putExtra("destination",forgotPasswordContinuation.getParameters().getDestination());
        intent.putExtra("deliveryMed",forgotPasswordContinuation.getParameters().getDeliveryMedium());
        startActivityForResult(intent,1);
    }

    /**
     * Shared by the initial request and by both confirm paths in onActivityResult, so onSuccess
     * and onFailure serve whichever call is pending.
     */
    ForgotPasswordHandler forgotPasswordHandler = new ForgotPasswordHandler() {

        @Override
        public void onSuccess() {
            loader.hideProgressDialog();
            Toast.makeText(PasswordRecoverActivity.this,"New password set",Toast.LENGTH_SHORT).show();
            // Only a completed reset ends the screen; a failure leaves it open for another try.
            exit();
        }

        @Override
        public void getResetCode(ForgotPasswordContinuation forgotPasswordContinuation) {
            loader.hideProgressDialog();
            getForgotPasswordCode(forgotPasswordContinuation);
        }

        @Override
        public void onFailure(Exception exception) {
            loader.hideProgressDialog();
            Toast.makeText(PasswordRecoverActivity.this,AppHelper.formatException(exception),Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every touch before the event is dispatched, so tapping anywhere hides the
        // keyboard while the event itself still goes through normally.
        AppUtil.closeSoftKeyboard(getCurrentFocus(), this);
        return super.dispatchTouchEvent(ev);
    }

    private void exit(){
        Intent loginwithNewPassword = new Intent();
        // Carries the cleaned number from the last submit back to the caller with RESULT_OK.
        loginwithNewPassword.putExtra("userName", userName);
        setResult(RESULT_OK, loginwithNewPassword);
        finish();
    }
}
