// Stand-in for MPAndroidChart's ILineDataSet: what the chart reads of a line to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;

import java.util.List;

/**
 * The library's ILineDataSet extends ILineRadarDataSet with many more members; this stub extends
 * nothing.
 */
public interface ILineDataSet {

    List<Entry> getEntries();

    int getColor();

    float getLineWidth();

    LineDataSet.Mode getMode();

    float getCubicIntensity();

    DashPathEffect getDashPathEffect();

    boolean isDrawFilledEnabled();

    int getFillColor();

    int getFillAlpha();

    IFillFormatter getFillFormatter();

    boolean isDrawCirclesEnabled();

    int getCircleColor();

    float getCircleRadius();

    float getCircleHoleRadius();

    int getValueTextColor();
}
