// Stand-in for loading-button-android's CircularProgressButton: a button that swaps its text for a turning arc while it loads.
package br.com.simplepass.loadingbutton.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CircularProgressButton extends AppCompatButton {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private CharSequence idleText;
    private boolean loading;

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * In this stub the button keeps its size and only blanks its text and draws a turning arc,
     * whereas the library's button morphs into a circle while loading.
     */
    public void startAnimation() {
        if (loading) return;
        loading = true;
        idleText = getText();
        setText("");
        setClickable(false);
        invalidate();
    }

    public void revertAnimation() {
        if (!loading) return;
        loading = false;
        setText(idleText);
        setClickable(true);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loading) return;
        float radius = Math.min(getWidth(), getHeight()) / 2f - arcPaint.getStrokeWidth() * 2;
        if (radius <= 0) return;
        oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        arcPaint.setColor(getCurrentTextColor());
        canvas.drawArc(oval, (SystemClock.uptimeMillis() % 1000) * 0.36f, 270f, false, arcPaint);
        postInvalidateOnAnimation();
    }
}
