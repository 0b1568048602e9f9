/*
 * Keeps one non-cancelable ProgressDialog per Loader, created on first use, and shows or hides it.
 */
package org.zalvelor.surveymanager.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import org.zalvelor.surveymanager.R;

/**
 * Displays the progress dialog
 */
public class Loader {

    private ProgressDialog mProgressDialog;

    public void showProgressDialog(Activity activity, String message) {
        // Only the first call builds the dialog, so the activity and message passed to later calls
        // are ignored.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setProgressStyle(R.style.ProgressBar);

            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(message);
        }
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
