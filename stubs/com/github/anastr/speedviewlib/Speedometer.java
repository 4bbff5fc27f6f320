// Stand-in for SpeedView's Speedometer: a gauge from 0 to 100 whose needle and number show the speed it is set to.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public abstract class Speedometer extends View {

    public enum Mode {
        NORMAL(135f, 270f), TOP(180f, 180f);

        final float startAngle;
        final float sweepAngle;

        Mode(float startAngle, float sweepAngle) {
            this.startAngle = startAngle;
            this.sweepAngle = sweepAngle;
        }
    }

    private static final float MAX_SPEED = 100f;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private Mode mode = Mode.NORMAL;
    private float speed;

    public Speedometer(Context context) {
        this(context, null);
    }

    public Speedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(12 * density);
        trackPaint.setColor(Color.parseColor("#00BCD4"));
        needlePaint.setStrokeWidth(4 * density);
        needlePaint.setColor(Color.parseColor("#E53935"));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * density);
    }

    public void setSpeedometerMode(Mode mode) {
        this.mode = mode;
        invalidate();
    }

    /**
     * Jumps straight to the clamped speed, whereas the library animates the needle there over
     * time.
     */
    public void speedTo(float speed) {
        this.speed = Math.max(0f, Math.min(MAX_SPEED, speed));
        invalidate();
    }

    /**
     * Always false here, while the library trembles the needle by default until this is switched
     * off.
     */
    public boolean isWithTremble() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = trackPaint.getStrokeWidth();
        float width = getWidth() - 2 * pad;
        float height = getHeight() - 2 * pad;
        boolean top = mode == Mode.TOP;
        float textSize = textPaint.getTextSize();
        float radius = Math.max(0f, top ? Math.min(width / 2, height - textSize) : Math.min(width, height) / 2);
        float cx = getWidth() / 2f;
        float cy = top ? pad + radius : getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, mode.startAngle, mode.sweepAngle, false, trackPaint);

        double angle = Math.toRadians(mode.startAngle + mode.sweepAngle * speed / MAX_SPEED);
        float needle = radius * 0.8f;
        canvas.drawLine(cx, cy, cx + (float) (needle * Math.cos(angle)), cy + (float) (needle * Math.sin(angle)), needlePaint);
        canvas.drawCircle(cx, cy, needlePaint.getStrokeWidth() * 2, needlePaint);

        String text = String.format(Locale.US, "%.1f", speed);
        float textY = top ? cy + textSize : cy + radius / 2;
        canvas.drawText(text, cx, textY, textPaint);
    }
}
