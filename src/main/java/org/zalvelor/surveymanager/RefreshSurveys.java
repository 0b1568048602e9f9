/*
 * Shows a waiting screen while RefreshSurveysIntentService refreshes the surveys, then moves on to
 * CompaniesActivity whatever the outcome. The service gets a result receiver and a question-list
 * URL, and its reply code decides only whether an error toast appears first.
 */
package org.zalvelor.surveymanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

import org.zalvelor.surveymanager.constants.AppConstant;
import org.zalvelor.surveymanager.intentservice.RefreshSurveysIntentService;

public class RefreshSurveys extends BaseActivity{

    private class RefreshReceiver extends ResultReceiver {
        RefreshReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            gotoMainPage(resultCode);
            super.onReceiveResult(resultCode, resultData);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh_surveys);
        // The Handler binds to the looper of the thread running onCreate, the main thread, so
        // onReceiveResult can show toasts and start activities.
        RefreshReceiver refreshReceiver = new RefreshReceiver(new Handler());
        Intent intent = new Intent(this, RefreshSurveysIntentService.class);
        intent.putExtra("receiver", refreshReceiver);
        intent.putExtra("localURLToGetQuestionsList", "https://api.host.example/getQuestionList");
        startService(intent);
    }

    private void gotoMainPage(int resultCode){
        if(resultCode==AppConstant.Constant.REFRESH_ERROR){
            Toast.makeText(RefreshSurveys.this,getString(R.string.unable_to_refresh),Toast.LENGTH_LONG).show();
        }
        Intent intent = new Intent(RefreshSurveys.this, CompaniesActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack.
        finish();
    }

}
