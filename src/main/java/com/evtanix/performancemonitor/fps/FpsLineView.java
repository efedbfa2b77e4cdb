/*
 * Keeps the last 60 readings passed to addNewFPS, shows the newest as text and redraws the series
 * as connected segments in onDraw.
 */
package com.evtanix.performancemonitor.fps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtanix.performancemonitor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the latest frame rate as text and the recent ones as a line (60 fps at the top).
 */
public class FpsLineView extends FrameLayout {
    public static final int MAX_POINTS = 60;
    public final List<Integer> fpsList = new ArrayList<>();
    private final TextView tvFps;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FpsLineView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_fps_line_view, this);
        tvFps = findViewById(R.id.tv_fps);
        linePaint.setColor(Color.GREEN);
        linePaint.setStrokeWidth(2);
        // FrameLayout skips onDraw by default, so without this the line never appears.
        setWillNotDraw(false);
    }

    /**
     * Call on the UI thread, since it sets text and invalidates; the 61st reading drops the
     * oldest, keeping the list at MAX_POINTS.
     */
    public void addNewFPS(int fps) {
        fpsList.add(fps);
        if (fpsList.size() > MAX_POINTS) {
            fpsList.remove(0);
        }
        tvFps.setText(fps + " fps");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Spacing is width/60 whatever the count, so on a 600 px view the points sit 10 px apart.
        // Y is height*(1 - fps/60), which puts 60 at the top, 30 in the middle and 0 at the
        // bottom; with fewer than two readings nothing is drawn.
        float step = (float) getWidth() / MAX_POINTS;
        for (int i = 1; i < fpsList.size(); i++) {
            canvas.drawLine((i - 1) * step, getHeight() * (1 - fpsList.get(i - 1) / 60f),
                    i * step, getHeight() * (1 - fpsList.get(i) / 60f), linePaint);
        }
    }
}
