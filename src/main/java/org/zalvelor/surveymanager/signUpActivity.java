/*
 * Validates the form, builds the Cognito attributes and starts a background sign-up with the full
 * international number as the user name. The CountryCodePicker is bound to the phone field, so
 * validating and formatting the number both go through it. The progress dialog is shown before the
 * call and hidden in both handler callbacks. On success, confirmSignUp receives the user id, the
 * number as typed and any code-delivery details, and this screen finishes; on failure a toast
 * shows the trimmed service message.
 */
package org.zalvelor.surveymanager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.services.cognitoidentityprovider.model.SignUpResult;
import com.hbb20.CountryCodePicker;

import org.zalvelor.surveymanager.utils.AppHelper;

/**
 * Registers a phone number with name, gender and password, then opens confirmSignUp for the code.
 */
public class signUpActivity extends BaseActivity {

    /**
     * Country selector that reads the national digits from etPhone once they are registered in
     * onCreate.
     */
    private CountryCodePicker ccp;
    private EditText etPhone;
    private EditText etName;
    private EditText etPassword;
    private RadioGroup rgGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ccp = findViewById(R.id.ccp);
        etPhone = findViewById(R.id.et_phone_num);
        // Without this link, isValidFullNumber and getFullNumberWithPlus would not see what the
        // user typed.
        ccp.registerCarrierNumberEditText(etPhone);
        etName = findViewById(R.id.et_name);
        etPassword = findViewById(R.id.et_password);
        rgGender = findViewById(R.id.rg_gender);

        Button signUp = findViewById(R.id.btn_sign_up);
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
    }

    /**
     * Checks run in order phone, name, password, and the first failure returns, so only one field
     * shows an error at a time.
     */
    private void signUp() {
        String name = etName.getText().toString().trim();
        // Unlike the name, the password is not trimmed, so leading or trailing spaces become part
        // of it.
        String password = etPassword.getText().toString();
        if (!ccp.isValidFullNumber()) {
            etPhone.setError("Invalid phone number.");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            etName.setError(getString(R.string.field_required));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            etPassword.setError(getString(R.string.field_required));
            return;
        }
        // Male is also the result when neither other button is checked, including when nothing is
        // checked at all.
        String gender = "Male";
        if (rgGender.getCheckedRadioButtonId() == R.id.rb_female) {
            gender = "Female";
        } else if (rgGender.getCheckedRadioButtonId() == R.id.rb_transgender) {
            gender = "Transgender";
        }

        CognitoUserAttributes attributes = new CognitoUserAttributes();
        attributes.addAttribute("given_name", name);
        attributes.addAttribute("gender", gender);
        // Full number with country prefix, e.g. country code 91 and "9876543210" give
        // "+919876543210".
        attributes.addAttribute("phone_number", ccp.getFullNumberWithPlus());

        showProgressDialog();
        // The same full number is the Cognito user name; the outcome arrives on signUpHandler on
        // the main thread.
        AppHelper.getPool().signUpInBackground(ccp.getFullNumberWithPlus(), password, attributes, null, signUpHandler);
    }

    /**
     * Field initialised at construction, so it exists before signUp can pass it to the pool.
     */
    SignUpHandler signUpHandler = new SignUpHandler() {
        @Override
        public void onSuccess(CognitoUser user, SignUpResult signUpResult) {
            hideProgressDialog();
            Intent intent = new Intent(signUpActivity.this, confirmSignUp.class);
            intent.putExtra("source", "signup");
            intent.putExtra("userName", user.getUserId());
            // The number as typed, without the country code, so the next screen can show it or
            // hand it on.
            intent.putExtra("phoneWithoutCode", etPhone.getText().toString().trim());
            // Delivery details can be absent; the destination and medium extras are then simply
            // left out.
            if (signUpResult.getCodeDeliveryDetails() != null) {
                intent.putExtra("destination", signUpResult.getCodeDeliveryDetails().getDestination());
                intent.putExtra("deliveryMed", signUpResult.getCodeDeliveryDetails().getDeliveryMedium());
            }
            startActivity(intent);
            // Finishing removes the filled-in form from the back stack once the account exists.
            finish();
        }

        @Override
        public void onFailure(Exception exception) {
            hideProgressDialog();
            // formatException strips the service detail suffix, or gives "Internal error" for an
            // empty message.
            Toast.makeText(getApplicationContext(), AppHelper.formatException(exception), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
