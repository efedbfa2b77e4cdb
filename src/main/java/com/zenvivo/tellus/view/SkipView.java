/*
 * Draws a round "跳过" skip button made of a dark filled circle, a grey ring, a white progress arc
 * and centred text. The arc covers progress/duration of a full turn. init derives every size from
 * the measured text width, and onMeasure uses the resulting diameter when the parent gives
 * AT_MOST. start sends skipMessage to a SkipViewHandler built around this view. Lifting a touch
 * clears the handler's queue and calls the OnSkipListener, and detaching also clears the queue.
 */
package com.zenvivo.tellus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.core.common.AppHolder;

import com.zenvivo.yt.tellus.R;

import view.skip.SkipViewHandler;

public class SkipView extends View {

    public RectF arcRect;
    public Paint borderPaint;
    public Paint progressPaint;
    public Paint backgroundPaint;
    public Paint textPaint;
    /**
     * progress and duration share one unit; the arc sweeps progress/duration of 360 degrees, so
     * 1500 of 3000 draws 180 degrees.
     */
    public int progress = 0;
    public int duration = 3000;
    public float textWidth;
    public float radius;
    public float textRadius;
    public RectF insetRect;
    public Handler mHandler;
    public OnSkipListener skipListener;

    /**
     * Message code that start sends to mHandler.
     */
    public final int skipMessage = 20190106;
    /**
     * Inset in pixels from the outer circle to the ring and the arc.
     */
    public final int padding = 6;

    public SkipView(Context context) {
        super(context);

        init();
    }

    public SkipView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init();
    }

    public final void init() {
        textPaint = new Paint();
        textPaint.setTextSize(36f);
        textPaint.setColor(Color.WHITE);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(AppHolder.getApplication(), R.color.c_B3000000));
        backgroundPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(Color.WHITE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(3f);
        progressPaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint();
        borderPaint.setColor(ContextCompat.getColor(AppHolder.getApplication(), R.color.c_828283));
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setStyle(Paint.Style.STROKE);

        textWidth = textPaint.measureText("跳过");
        textRadius = (textWidth + 20) / 2;
        // radius works out to textWidth/2 + 19; for a text width of 72, textRadius is 46 and
        // radius is 55, so arcRect spans 6 to 104.
        radius = (textRadius * 2 + padding + 12) / 2;
        // arcRect is fixed here from (padding, padding), so the arc lines up with the centred
        // circles only when the view measures 2*radius on each side.
        arcRect = new RectF(padding, padding, radius * 2 - padding, radius * 2 - padding);
        insetRect = new RectF(padding + 1, padding + 1, radius * 2 - (padding + 1), radius * 2 - (padding + 1));

        mHandler = new SkipViewHandler(this);
    }

    @Override
    public void onDetachedFromWindow() {
        if (mHandler != null) {
            // Clears queued messages so none is handled after the view leaves the window.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius, backgroundPaint);
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius - padding, borderPaint);
        canvas.save();
        // Rotating by -90 around the centre makes the arc start at the top and sweep clockwise.
        canvas.rotate(-90, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        float sweepAngle = progress * 1.0f / duration * 360;
        canvas.drawArc(arcRect, 0, sweepAngle, false, progressPaint);
        canvas.restore();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;//基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//基线到字体下边框的距离
        float ascent = fontMetrics.ascent;
        float descent = fontMetrics.descent;
        // top is negative and bottom positive, so subtracting their half-sum centres the text box;
        // with top -38 and bottom 10 the baseline is the centre plus 14.
        int baseLineY = (int) (getMeasuredHeight() / 2 - (top + bottom) / 2);//基线中间点的y轴计算公式
        canvas.drawText("跳过", getMeasuredWidth() / 2 - textWidth / 2, baseLineY, textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = widthSize;

        // AT_MOST, as with wrap_content, takes the circle's diameter; any other mode keeps the
        // spec size.
        if (widthMode == MeasureSpec.AT_MOST) {
            width = (int) (radius * 2);
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = heightSize;

        if (heightMode == MeasureSpec.AT_MOST) {
            height = (int) (radius * 2);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
                // Queued messages are dropped before the listener runs, so a skip stops further
                // handler work.
                mHandler.removeCallbacksAndMessages(null);
                setAlpha(1f);
                if (skipListener != null)
                    skipListener.onSkip();
                break;
        }
        // Returning true claims the whole gesture, so ACTION_UP is delivered after ACTION_DOWN.
        return true;
    }

    public void setOnSkipListener(OnSkipListener onSkipListener) {
        this.skipListener = onSkipListener;
    }

    public void start() {
        // Sent at once, with no delay.
        mHandler.sendEmptyMessage(skipMessage);
    }

    public interface OnSkipListener {
        void onSkip();
    }
}
