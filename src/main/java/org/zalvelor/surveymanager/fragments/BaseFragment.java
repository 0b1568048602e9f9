/*
 * Base class for the survey fragments that keeps the host both as a Context and as an Activity,
 * captured in the two onAttach callbacks for subclasses to use.
 */
package org.zalvelor.surveymanager.fragments;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    protected Context mContext;
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }
}
