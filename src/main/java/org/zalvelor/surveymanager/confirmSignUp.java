/*
 * Lets a user confirm an AWS Cognito sign-up with a code, or ask for a new code. init reads the
 * username, delivery details and phone number from the intent extras, sets the message and wires
 * up the two buttons. Each button shows a progress dialog and starts a background Cognito call for
 * the pool user named userName. The matching handler hides the dialog, then either shows the error
 * or, after a successful confirmation, opens LoginActivity in a fresh task. Every touch on the
 * screen first closes the soft keyboard.
 */
package org.zalvelor.surveymanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;

import org.zalvelor.surveymanager.utils.AppHelper;
import org.zalvelor.surveymanager.utils.AppUtil;
import org.zalvelor.surveymanager.utils.Loader;

public class confirmSignUp extends BaseActivity {
    private EditText username;
    private EditText confCode;

    private String userName;
    /**
     * Sent to LoginActivity as "username"; stays empty if the extra is absent.
     */
    private String phoneWithoutCode="";

    /**
     * Shared by both requests; each handler callback hides it.
     */
    Loader loader=new Loader();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_sign_up);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
    }

    private void init(){
        Bundle extras = getIntent().getExtras();
        // Bound whatever the extras, so the confirm button always reads the typed code; without
        // "userName", getUser receives a null name and the pool's refusal is shown.
        confCode = findViewById(R.id.et_conf_code);

        if (extras != null) {
            if (extras.containsKey("userName")) {
                userName = extras.getString("userName");
                confCode.requestFocus();

                if (extras.containsKey("destination")) {
                    String destination = extras.getString("destination");
                    String deliveryMed = extras.getString("deliveryMed");

                    TextView conf_msg = findViewById(R.id.conf_msg);

                    // The detailed message needs both extras to be non-empty; otherwise the
                    // generic text is shown.
                    if ((destination != null) && (deliveryMed != null)
                            && (destination.length() > 0 && deliveryMed.length() > 0)) {
                        conf_msg.setText("A confirmation code was sent to " +
                                destination + " via " + deliveryMed);
                    } else {
                        conf_msg.setText("A confirmation code was sent");
                    }
                }
            } else {
                // Without "userName" the screen tells the user to request a code, and userName
                // stays null.
                TextView conf_msg = findViewById(R.id.conf_msg);
                conf_msg.setText("Request for a confirmation code or " +
                        "confirm with the code you already have.");
            }
            if(extras.getString("phoneWithoutCode")!=null){
                phoneWithoutCode=extras.getString("phoneWithoutCode");
            }
        }

        Button send = findViewById(R.id.btn_confirm_code);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendConfCode();
            }
        });
        Button reSend = findViewById(R.id.btn_resend_code);
        reSend.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                reqConfCode();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendConfCode(){
        loader.showProgressDialog(this,"Confirming Verification");
        String code = confCode.getText().toString();
        // A new CognitoUser is built from the pool on every tap. The typed code is sent as it is,
        // even if empty, and any rejection is shown by confHandler.
        CognitoUser cognitoUser = AppHelper.getPool().getUser(userName);
        // The true argument is the SDK's forced alias creation flag.
        cognitoUser.confirmSignUpInBackground(code,true,confHandler);
    }

    private void reqConfCode(){
        loader.showProgressDialog(this,"Resending Verification Code");
        CognitoUser cognitoUser = AppHelper.getPool().getUser(userName);
        cognitoUser.resendConfirmationCodeInBackground(resendConfCodeHandler);
    }

    VerificationHandler resendConfCodeHandler = new VerificationHandler() {
        @Override
        public void onSuccess(CognitoUserCodeDeliveryDetails verificationCodeDeliveryMedium) {
            loader.hideProgressDialog();

            // Focus returns to the code field for the new code.
            confCode=findViewById(R.id.et_conf_code);
            confCode.requestFocus();
            Toast.makeText(confirmSignUp.this, "resend confirmed", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Exception exception) {
            loader.hideProgressDialog();
            Toast.makeText(confirmSignUp.this, AppHelper.formatException(exception), Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * On success the user is sent to log in. On failure the formatted error is shown and the
     * screen stays open for another try.
     */
    GenericHandler confHandler = new GenericHandler() {
        @Override
        public void onSuccess() {
            loader.hideProgressDialog();
            Login();
        }

        @Override
        public void onFailure(Exception exception) {
            loader.hideProgressDialog();
            Toast.makeText(confirmSignUp.this, AppHelper.formatException(exception), Toast.LENGTH_SHORT).show();
        }
    };

    private void Login(){
        Intent in = new Intent(this, LoginActivity.class);
        in.putExtra("username",phoneWithoutCode);
        // CLEAR_TASK together with NEW_TASK empties the task, so Back cannot return to earlier
        // screens; finish ends this one as well.
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
        finish();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        AppUtil.closeSoftKeyboard(getCurrentFocus(), this);
        return super.dispatchTouchEvent(event);
    }
}
