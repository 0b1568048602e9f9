/*
 * A spinner that withholds its adapter until the first touch. setAdapter only remembers the
 * adapter and gives the base class null. The first ACTION_DOWN attaches the stored adapter and
 * notifies an optional listener with the view's tag. The adapterConnected flag decides which path
 * setAdapter takes.
 */
package org.zalvelor.surveymanager.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

public class Spinner extends AppCompatSpinner {
    private boolean adapterConnected;
    private SpinnerAdapter adapter;
    private OnAdapterConnected onAdapterConnected;

    public void setOnAdapterConnected(OnAdapterConnected onAdapterConnected) {
        this.onAdapterConnected = onAdapterConnected;
    }

    public Spinner(Context context) {
        super(context);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Setting this does not attach or detach the current adapter. It only affects the next
     * setAdapter call and whether the next touch attaches again.
     */
    public void setAdapterConnected(boolean adapterConnected) {
        this.adapterConnected = adapterConnected;
    }


    public boolean isAdapterConnected() {
        return adapterConnected;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first ACTION_DOWN connects the adapter. After that adapterConnected stays true unless
        // setAdapterConnected(false) is called.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !adapterConnected) {
            adapterConnected = true;
            setAdapter(adapter);
            if (onAdapterConnected!=null){
                onAdapterConnected.onAdapterConnect(getTag());
            }
        }
        return super.onTouchEvent(event);

    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
        if (adapterConnected) {
            super.setAdapter(adapter);
        } else {
            super.setAdapter(null);
        }
    }

    public interface OnAdapterConnected {
        /**
         * Receives the spinner's tag as its single argument.
         */
        void onAdapterConnect(Object... object);
    }
}
