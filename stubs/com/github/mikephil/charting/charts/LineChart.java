// Stand-in for MPAndroidChart's LineChart: draws the lines, fills, circles and values of its data sets, with x-axis labels; no touch, zoom or legend.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LineData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    /**
     * Kept only for its getter, as this stub's range always covers every entry, unlike the
     * library, where it rescales the y range to the visible entries.
     */
    private boolean autoScaleMinMaxEnabled;
    private boolean dragEnabled = true;
    private boolean drawBorders;
    private boolean drawGridBackground;
    private float phaseY = 1f;
    private float left, top, right, bottom, axisY, xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public boolean isAutoScaleMinMaxEnabled() {
        return autoScaleMinMaxEnabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMaxEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * Ignored, like setScaleEnabled and setMaxHighlightDistance below, as this stub has no touch
     * handling; the library uses these for pinch, scale and highlight gestures.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setMaxHighlightDistance(float distance) {
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            phaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!computeRanges()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(noDataTextColor);
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float pad = 16 * density;
        left = pad + (axisLeft.isEnabled() ? 24 * density : 0);
        right = getWidth() - pad - (axisRight.isEnabled() ? 24 * density : 0);
        axisY = pad + (xAxis.isEnabled() ? xAxis.getTextSize() * density : 0);
        top = axisY + data.getValueTextSize() * density;
        bottom = getHeight() - pad;
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        // Neither legend nor description is ever drawn, unlike the library, which shows both
        // unless they are disabled.
        drawXAxis(canvas);
        drawYAxis(canvas, axisLeft, left - 4 * density, Paint.Align.RIGHT);
        drawYAxis(canvas, axisRight, right + 4 * density, Paint.Align.LEFT);
        for (ILineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(Color.BLACK);
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    /** Finds the range of all entries, with a tenth of the value range spare above and below; false when there is none. */
    private boolean computeRanges() {
        if (data == null) return false;
        boolean any = false;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                if (!any) {
                    xMin = xMax = e.getX();
                    yMin = yMax = e.getY();
                    any = true;
                }
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (!any) return false;
        if (xMin == xMax) {
            xMin -= 1;
            xMax += 1;
        }
        float space = yMax == yMin ? 1f : (yMax - yMin) * 0.1f;
        yMin -= space;
        yMax += space;
        // Both y axes get the same range whatever axis a data set depends on, while the library
        // keeps a separate range for each axis and scales each set against its own.
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            axis.mAxisMinimum = yMin;
            axis.mAxisMaximum = yMax;
        }
        xAxis.mAxisMinimum = xMin;
        xAxis.mAxisMaximum = xMax;
        return true;
    }

    private float toX(float x) {
        return left + (x - xMin) / (xMax - xMin) * (right - left);
    }

    private float toY(float y) {
        return bottom - (y - yMin) / (yMax - yMin) * (bottom - top) * phaseY;
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        paint.setStrokeWidth(density);
        paint.setTextSize(xAxis.getTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
        for (float x = (float) Math.ceil(xMin / step) * step; x <= xMax; x += step) {
            float px = toX(x);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            canvas.drawText(xAxis.getValueFormatter().getAxisLabel(x, xAxis), px, axisY - 4 * density, paint);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(px, axisY, px, bottom, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(left, axisY, right, axisY, paint);
        }
    }

    private void drawYAxis(Canvas canvas, AxisBase axis, float x, Paint.Align align) {
        if (!axis.isEnabled()) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(axis.getTextSize() * density);
        paint.setTextAlign(align);
        // Always five evenly spaced labels over the padded range, while the library picks rounded
        // steps for its label count.
        for (int i = 0; i <= 4; i++) {
            float value = yMin + (yMax - yMin) * i / 4;
            canvas.drawText(axis.getValueFormatter().getAxisLabel(value, axis), x, toY(value), paint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        List<PointF> points = new ArrayList<>();
        for (Entry e : set.getEntries()) {
            points.add(new PointF(toX(e.getX()), toY(e.getY())));
        }
        if (points.isEmpty()) return;
        Path line = linePath(points, set.getMode() == LineDataSet.Mode.CUBIC_BEZIER ? set.getCubicIntensity() : 0f);

        if (set.isDrawFilledEnabled()) {
            float fillY = toY(set.getFillFormatter() != null ? set.getFillFormatter().getFillLinePosition(set, this) : yMin);
            Path fill = new Path(line);
            fill.lineTo(points.get(points.size() - 1).x, fillY);
            fill.lineTo(points.get(0).x, fillY);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setPathEffect(set.getDashPathEffect());
        canvas.drawPath(line, paint);
        paint.setPathEffect(null);

        paint.setStyle(Paint.Style.FILL);
        if (set.isDrawCirclesEnabled()) {
            for (PointF p : points) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(p.x, p.y, set.getCircleRadius() * density, paint);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, set.getCircleHoleRadius() * density, paint);
            }
        }

        paint.setColor(set.getValueTextColor());
        paint.setTextSize(data.getValueTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float above = (set.isDrawCirclesEnabled() ? set.getCircleRadius() : 0f) * density + 4 * density;
        for (int i = 0; i < points.size(); i++) {
            String text = data.getValueFormatter().getFormattedValue(set.getEntries().get(i).getY());
            canvas.drawText(text, points.get(i).x, points.get(i).y - above, paint);
        }
    }

    /** A path through the points: straight segments, or curves whose control points lean along the neighbours by intensity. */
    private static Path linePath(List<PointF> p, float intensity) {
        Path path = new Path();
        path.moveTo(p.get(0).x, p.get(0).y);
        for (int i = 0; i + 1 < p.size(); i++) {
            PointF cur = p.get(i);
            PointF next = p.get(i + 1);
            if (intensity == 0f) {
                path.lineTo(next.x, next.y);
                continue;
            }
            PointF prev = p.get(Math.max(0, i - 1));
            PointF after = p.get(Math.min(p.size() - 1, i + 2));
            path.cubicTo(cur.x + (next.x - prev.x) * intensity, cur.y + (next.y - prev.y) * intensity,
                    next.x - (after.x - cur.x) * intensity, next.y - (after.y - cur.y) * intensity,
                    next.x, next.y);
        }
        return path;
    }
}
