// Stand-in for MPAndroidChart's XAxis: the labels along the top of the chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
