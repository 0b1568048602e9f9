// Stand-in for the DownloadButtonProgress library, which no registry serves: a round download
// button that is idle, indeterminate, determinate (showing progress of 100) or finished, and tells
// its listeners which of those states was clicked.
package com.github.abdularis.buttonprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DownloadButtonProgress extends View implements View.OnClickListener {

    private static final int STATE_IDLE = 1;
    private static final int STATE_INDETERMINATE = 2;
    private static final int STATE_DETERMINATE = 3;
    private static final int STATE_FINISHED = 4;
    private static final int MAX_PROGRESS = 100;

    private final List<OnClickListener> clickListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int currState = STATE_IDLE;
    private int currentProgress = 0;

    public DownloadButtonProgress(Context context) {
        this(context, null);
    }

    public DownloadButtonProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public interface OnClickListener {
        void onIdleButtonClick(View view);

        void onCancelButtonClick(View view);

        void onFinishButtonClick(View view);
    }

    public void addOnClickListener(OnClickListener listener) {
        clickListeners.add(listener);
    }

    public int getCurrState() {
        return currState;
    }

    public void setIdle() {
        setState(STATE_IDLE);
    }

    public void setIndeterminate() {
        setState(STATE_INDETERMINATE);
    }

    public void setDeterminate() {
        setState(STATE_DETERMINATE);
    }

    public void setFinish() {
        setState(STATE_FINISHED);
    }

    public void setCurrentProgress(int progress) {
        currentProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    private void setState(int state) {
        currState = state;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        for (OnClickListener listener : new ArrayList<>(clickListeners)) {
            if (currState == STATE_IDLE)
                listener.onIdleButtonClick(this);
            else if (currState == STATE_FINISHED)
                listener.onFinishButtonClick(this);
            else
                listener.onCancelButtonClick(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(currState == STATE_FINISHED ? Color.rgb(56, 142, 60) : Color.rgb(25, 118, 210));
        canvas.drawCircle(cx, cy, radius, paint);
        if (currState == STATE_INDETERMINATE || currState == STATE_DETERMINATE) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(Color.rgb(255, 193, 7));
            arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
            float sweep = currState == STATE_INDETERMINATE ? 90f : 360f * currentProgress / MAX_PROGRESS;
            canvas.drawArc(arcBounds, -90f, sweep, false, paint);
        }
    }
}
