/*
 * Collects a name, phone number, gender and a new password for a Cognito account that must set a
 * password on its first sign-in. The values are stored in AppHelper's first-time-login holders,
 * and RESULT_OK is returned so that LoginActivity, waiting on request code 2, can resume the
 * challenge. Name, phone and gender are stored before the password check, so they stay set even
 * when the passwords differ.
 */
package org.zalvelor.surveymanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import org.zalvelor.surveymanager.utils.AppHelper;
import org.zalvelor.surveymanager.utils.AppUtil;

public class NewPasswordActivity extends BaseActivity {

    /**
     * Defaults to "Male" when the user taps no radio button.
     */
    private String gender = "Male";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        TextView verify = findViewById(R.id.btn_verify);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetNewpassword();
            }
        });


    }

    private void onSetNewpassword() {


        EditText et_name = findViewById(R.id.et_name);
        EditText et_phone_num = findViewById(R.id.et_phone_num);
        EditText et_password = findViewById(R.id.et_password);
        EditText et_confirm_password = findViewById(R.id.et_confirm_password);


        String newName = et_name.getText().toString();
        String newPhoneNum = et_phone_num.getText().toString();
        String newPassword = et_password.getText().toString();
        String newConfirmPassword = et_confirm_password.getText().toString();

        // An empty name is not sent, so Cognito keeps its current given_name.
        if(!newName.matches("")){
            AppHelper.setUserAttributeForFirstTimeLogin("given_name",newName);
        }
        // A phone number is sent only when the field is neither empty nor exactly "+91".
        if(!newPhoneNum.matches("") && !newPhoneNum.equals("+91"))
        AppHelper.setUserAttributeForFirstTimeLogin("phone_number",newPhoneNum);
        AppHelper.setUserAttributeForFirstTimeLogin("gender",gender);

        // Only matching passwords are stored and end the screen; a mismatch shows a toast and
        // keeps it open.
        if (validate(newPassword, newConfirmPassword)) {
            AppHelper.setPasswordForFirstTimeLogin(newPassword);
            exit();
        }
    }

    /**
     * Receives the tapped RadioButton and records the matching gender only if that button is now
     * checked.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.male:
                if (checked)
                    gender = "Male";
                break;
            case R.id.female:
                if (checked)
                    gender = "Female";
                break;
            case R.id.transgender:
                if (checked)
                    gender = "Transgender";
                break;
        }
    }

    /**
     * Compares the two strings exactly. Two empty fields ("" and "") are equal, so they pass.
     */
    public boolean validate(String newPassword, String confirmPassword) {

        boolean valid = false;

        if (newPassword == null || confirmPassword == null) {
            Toast.makeText(this, getString(R.string.set_new_password), Toast.LENGTH_SHORT).show();
        } else {
            if (newPassword.equals(confirmPassword)) {
                valid = true;
            } else {
                Toast.makeText(this, getString(R.string.passwords_donot_match), Toast.LENGTH_SHORT).show();
            }
        }
        return valid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void exit() {
        Intent newActivityData = new Intent();
        // The returned intent carries no data, because the values travel through AppHelper.
        setResult(RESULT_OK, newActivityData);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch closes the soft keyboard for the focused view before the normal dispatch.
        View view = getCurrentFocus();
        AppUtil.closeSoftKeyboard(view,NewPasswordActivity.this);
        return super.dispatchTouchEvent(event);
    }
}
