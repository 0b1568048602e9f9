/*
 * Collects the reset code and a new password and hands them back to the caller as an activity
 * result; this screen sends nothing itself.
 */
package org.zalvelor.surveymanager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * Takes the reset code and the new password, and returns them to PasswordRecoverActivity as
 * "code" and "newPass".
 */
public class ForgotPasswordVerification extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_verification);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String destination = getIntent().getStringExtra("destination");
        String deliveryMed = getIntent().getStringExtra("deliveryMed");
        TextView message = findViewById(R.id.conf_msg);
        // The message changes only when both extras are present; otherwise the layout's own text
        // stays.
        if (destination != null && deliveryMed != null) {
            message.setText("A code was sent to " + destination + " via " + deliveryMed);
        }

        final EditText code = findViewById(R.id.et_conf_code);
        final EditText password = findViewById(R.id.et_password);
        Button verify = findViewById(R.id.btn_verify);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are checked in order, so only the first empty one is marked, and
                // nothing is returned until both are filled.
                if (TextUtils.isEmpty(code.getText())) {
                    code.setError(getString(R.string.field_required));
                } else if (TextUtils.isEmpty(password.getText())) {
                    password.setError(getString(R.string.field_required));
                } else {
                    Intent intent = new Intent();
                    // The code is trimmed, but the password is passed exactly as typed, spaces
                    // included.
                    intent.putExtra("code", code.getText().toString().trim());
                    intent.putExtra("newPass", password.getText().toString());
                    // Leaving with the back button instead returns RESULT_CANCELED with no data.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
