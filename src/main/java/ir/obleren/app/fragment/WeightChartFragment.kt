/*
 * Shows and records a user's body-weight history as a line chart with a summary of how far they
 * are from their ideal weight. On view creation, getDataChart loads two parallel lists (weights
 * and Jalali date labels) from encrypted preferences. setDataWeight then fills the summary texts,
 * and initChart draws the chart. The floating button opens a number-picker dialog that adds or
 * updates today's entry and redraws both. onStop writes the lists back as comma-joined strings, so
 * both lists must stay the same length and in step by index.
 */
package ir.obleren.app.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.securepreferences.SecurePreferences

import ir.huri.jcal.JalaliCalendar
import ir.obleren.R
import ir.obleren.storage.preference.UserInformation

import java.util.Calendar
import java.util.GregorianCalendar

class WeightChartFragment : Fragment() {
    lateinit var preferences: SecurePreferences
    lateinit var userInformation: UserInformation
    lateinit var calendar: Calendar
    /**
     * Latest recorded weight, taken from the last list entry on load or from the picker on save;
     * stays 0 when nothing is stored.
     */
    var currentWeight: Int = 0
    var fitWeight: Int = 0
    var initWeight: Int = 0
    /**
     * Weight values as strings, index-aligned with dateChart; each entry must parse as an Int
     * because it is read with toInt() for the picker, currentWeight and chart values.
     */
    lateinit var weightChart: MutableList<String>
    lateinit var dateChart: MutableList<String>
    var description =
        "وزن اولیه شما 80 کیلوگرم بوده است و با توجه به وزن فعلی شما باید 13 کیلوگرم دیگر از وزن خود را کاهش دهید تا به وزن ایده آل برسید"

    /**
     * True once at least one weight exists; it decides whether the summary sentence and chart data
     * are shown or the no-data texts remain.
     */
    var isSetData = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_weight_chart,
            container,
            false
        )
    }

    /**
     * Assumes onViewCreated ran, because it reads the lateinit lists and preferences set there.
     */
    override fun onStop() {
        super.onStop()
        var weightChartStr = ""
        var dateChartStr = ""
        // Joins each list with commas, e.g. ["80","78"] and two date labels become "80,78" and
        // "label1,label2"; getDataChart splits on the same separator.
        for (i in 0 until weightChart.size) {
            if (weightChartStr.isEmpty()) {
                weightChartStr = weightChart[i]
                dateChartStr = dateChart[i]
            } else {
                weightChartStr = "$weightChartStr,${weightChart[i]}"
                dateChartStr = "$dateChartStr,${dateChart[i]}"
            }
        }
        preferences.edit().putString("weightChart", weightChartStr)
            .putString("dateChart", dateChartStr).apply()
    }

    /**
     * Swaps each ASCII digit for its Persian digit one by one, e.g. "72" becomes "۷۲"; all other
     * characters pass through unchanged.
     */
    fun setPersianNumbers(text: String): String {
        return text.replace(Regex("0"), "۰")
            .replace(Regex("1"), "۱")
            .replace(Regex("2"), "۲")
            .replace(Regex("3"), "۳")
            .replace(Regex("4"), "۴")
            .replace(Regex("5"), "۵")
            .replace(Regex("6"), "۶")
            .replace(Regex("7"), "۷")
            .replace(Regex("8"), "۸")
            .replace(Regex("9"), "۹")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be created before getDataChart, which reads from it.
        preferences = SecurePreferences(
            context,
            "PREFERENCES_PASSWORD_PLACEHOLDER",
            "user_weight_chart"
        )
        userInformation = UserInformation(activity)

        (requireActivity() as AppCompatActivity).setSupportActionBar(view.findViewById<Toolbar>(R.id.toolbar_weightChartFragment))
        (requireActivity() as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (requireActivity() as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar_weightChartFragment)
        toolbar?.setNavigationOnClickListener(View.OnClickListener {
            requireActivity().onBackPressed()
        })

        // Order matters: getDataChart sets the lists, isSetData and currentWeight that both
        // initChart and setDataWeight read.
        getDataChart()
        initChart()
        setDataWeight()

        val floatingButton = view.findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.floatingSetWeight)
        floatingButton?.setOnClickListener {
            // Today's date in the Jalali calendar

            calendar = Calendar.getInstance()
            // Calendar.MONTH is zero-based, which is the same convention the GregorianCalendar
            // constructor expects, so the month passes through unchanged.
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            val gregorian = GregorianCalendar(year, month, day)
            val jalali = JalaliCalendar(gregorian)
            val persianDate: String = jalali.monthString
            val dayPersian = jalali.day

            // The dialog's content comes from number_picker_dialog, so its views can only be
            // looked up on the dialog itself.
            val dialog = requireContext().let { mContext ->
                val builder = AlertDialog.Builder(mContext)
                builder.setView(R.layout.number_picker_dialog)
                builder.create()
            }
            val window = dialog.window
            window!!.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )
            // show() comes before the findViewById calls below, since the dialog's content view is
            // installed only once it is shown.
            dialog.show()

            // Presets the picker to the most recent stored weight; with an empty history the
            // picker keeps its layout default.
            if(weightChart.size > 0){
                dialog.findViewById<com.shawnlin.numberpicker.NumberPicker>(R.id.number_picker)?.value = weightChart[weightChart.size - 1].toInt()
            }

            dialog.findViewById<Button>(R.id.buttonOkWeight)?.setOnClickListener {

                // The key is today's day number and month name with Persian digits. If that label
                // already exists, the entry at its index is overwritten; otherwise a new pair is
                // appended. This keeps at most one weight per label and keeps both lists the same
                // length.
                if(dateChart.contains(setPersianNumbers("$dayPersian $persianDate"))){
                    val index = findIndex(dateChart , setPersianNumbers("$dayPersian $persianDate"))
                    weightChart[index] = dialog.findViewById<com.shawnlin.numberpicker.NumberPicker>(R.id.number_picker)?.value.toString()
                    dateChart[index] = setPersianNumbers("$dayPersian $persianDate")
                } else {
                    weightChart.add(dialog.findViewById<com.shawnlin.numberpicker.NumberPicker>(R.id.number_picker)?.value.toString())
                    dateChart.add(setPersianNumbers("$dayPersian $persianDate"))
                }
                // The picker value becomes the current weight used by the summary texts.
                currentWeight = dialog.findViewById<com.shawnlin.numberpicker.NumberPicker>(R.id.number_picker)?.value!!
                if (!isSetData) {
                    isSetData = true
                }
                // Summary texts are refreshed before the chart is rebuilt from the updated lists;
                // the lists reach storage only in onStop.
                setDataWeight()
                initChart()
                dialog.dismiss()
            }

        }

    }

    /**
     * Reads the ideal and initial weights from UserInformation as Int strings. The signed
     * difference between current and ideal weight picks the increase or decrease phrase, and its
     * absolute value goes into the sentence.
     */
    fun setDataWeight() {
        fitWeight = userInformation.keyIdealWeight.toInt()
        initWeight = userInformation.keyWeight.toInt()
        // Example: current 70 and ideal 75 give -5, so the increase phrase is chosen and 5 is
        // shown; current 88 and ideal 75 give 13 with the decrease phrase.
        var weightDifference = currentWeight - fitWeight
        var changeText = "کاهش دهید"
        if (weightDifference.toString().contains("-")) {
            changeText = "افزایش دهید"
        }
        // Dropping the minus sign from the text form yields the absolute value, e.g. "-5" becomes
        // 5.
        weightDifference = weightDifference.toString().replace("-","").toInt()
        // Without stored data, a fixed no-data sentence replaces the summary, while the three
        // number fields are still filled, with the current weight shown as 0.
        if (isSetData) {
            description =
                "وزن اولیه شما " + initWeight + " کیلوگرم بوده است و با توجه به وزن فعلی شما باید " + weightDifference + " کیلوگرم دیگر از وزن خود را " + changeText + " تا به وزن ایده آل برسید"
            description = setPersianNumbers(description)
        } else {
            description = "هنوز داده ای ثبت نشده است"
        }
        requireView().findViewById<TextView>(R.id.textDescriptionWeight)?.text = description
        requireView().findViewById<TextView>(R.id.textFitWeight)?.text =
            setPersianNumbers(fitWeight.toString())
        requireView().findViewById<TextView>(R.id.textInitialWeight)?.text =
            setPersianNumbers(initWeight.toString())
        requireView().findViewById<TextView>(R.id.textCurrentWeight)?.text =
            setPersianNumbers(currentWeight.toString())
    }

    /**
     * Linear search that returns the first index whose string equals item, or -1 when absent; the
     * caller only uses it after a contains check.
     */
    fun findIndex(arr: List<String>, item: String): Int {
        for (a in 0 until arr.size) {
            if (item == arr[a]) {
                return a
            }
        }
        return -1
    }

    /**
     * Starts from empty lists each time so nothing from an earlier view survives. Stored strings
     * are split back into lists only when the weight string is non-empty, since splitting "" would
     * yield one empty element.
     */
    private fun getDataChart() {
        weightChart = mutableListOf()
        dateChart = mutableListOf()

        val weightChartStr = preferences.getString("weightChart", "")!!
        val dateChartStr = preferences.getString("dateChart", "")!!

        if (weightChartStr.isNotEmpty()) {
            weightChart = weightChartStr.split(",").toMutableList()
            dateChart = dateChartStr.split(",").toMutableList()
        }
        // The last entry is the newest, because saving appends or overwrites in place.
        if (weightChart.size > 0) {
            isSetData = true
            currentWeight = weightChart[weightChart.size - 1].toInt()
        }
    }

    /**
     * Rebuilds the whole LineDataSet and chart settings from weightChart on every call, which
     * happens once on view creation and again after each save.
     */
    fun initChart() {
        // ایجاد دیتا ست
        val entries: MutableList<Entry> = mutableListOf()
        // Only the last seven entries are plotted, yet each keeps its original index as x. For
        // example, with 10 weights, indices 3 to 9 are drawn, and the x-axis formatter uses that
        // index to fetch the matching date label.
        for (i in 0 until weightChart.size) {
            if (i >= weightChart.size - 7) {
                entries.add(Entry(i.toFloat(), weightChart[i].toFloat()))
            }
        }
        val set1 = LineDataSet(entries, "")

        set1.axisDependency = YAxis.AxisDependency.LEFT
        set1.mode = LineDataSet.Mode.CUBIC_BEZIER
        set1.cubicIntensity = 0.2f
        set1.setDrawFilled(true)
        set1.setDrawCircles(true)
        set1.lineWidth = 1.8f
        set1.circleRadius = 4f
        set1.setCircleHoleRadius(2f)
        set1.enableDashedLine(4f, 6f, 0f)
        set1.setCircleColor(Color.parseColor("#f54242"))
        set1.highLightColor = Color.rgb(244, 117, 117)
        set1.color = Color.parseColor("#f54242")
        set1.fillColor = Color.parseColor("#f54242")
        set1.fillAlpha = 20
        set1.setDrawHorizontalHighlightIndicator(false)
        // Fills the area under the curve down to the left axis minimum rather than to zero, so the
        // fill follows the auto-scaled range.
        set1.fillFormatter =
            IFillFormatter { dataSet, dataProvider ->
                val chart = requireView().findViewById<LineChart>(R.id.chartWeight)
                val yAxis = chart.axisLeft
                yAxis.axisMinimum
            }

        set1.valueTextColor = Color.parseColor("#f54242")

        // ایجاد داده ها
        val dataSets: MutableList<ILineDataSet> = mutableListOf()
        dataSets.add(set1)

        val data = LineData(dataSets)
        // Point labels are shown as whole numbers in Persian digits, e.g. 78.0 becomes "۷۸".
        data.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return setPersianNumbers(value.toInt().toString())
            }
        })
        data.setValueTextSize(11f)
        data.isHighlightEnabled = false

        requireView().findViewById<LineChart>(R.id.chartWeight)?.isAutoScaleMinMaxEnabled = true

        // تنظیم داده ها
        if (isSetData) {
            // Data is attached only when something is recorded; otherwise the chart keeps no data
            // and shows the no-data text set below.
            requireView().findViewById<LineChart>(R.id.chartWeight)?.data = data
        }
        // ایجاد راه اندازی شارت
        requireView().findViewById<LineChart>(R.id.chartWeight)?.invalidate()

        // تنظیمات بیشتر
        requireView().findViewById<LineChart>(R.id.chartWeight)?.setPinchZoom(false)
        requireView().findViewById<LineChart>(R.id.chartWeight)?.isDragEnabled =
            false
        requireView().findViewById<LineChart>(R.id.chartWeight)?.setNoDataText("اطلاعاتی جهت نمایش موجود نمی باشد")
        requireView().findViewById<LineChart>(R.id.chartWeight)?.setNoDataTextColor(
            Color.parseColor("#f54242")
        )
        requireView().findViewById<LineChart>(R.id.chartWeight)?.setDrawBorders(true)

        // Maps an x value back to the date label at that index and returns an empty label outside
        // the list bounds.
        val formatXaxis: ValueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase): String {
                val index = value.toInt()
                return if (index <= dateChart.size - 1 && index >= 0) {
                    dateChart[index]
                } else ""
            }
        }

        requireView().findViewById<LineChart>(R.id.chartWeight).xAxis.apply {
            this.textColor = Color.GRAY
            this.setDrawGridLines(false)
            this.setDrawAxisLine(false)
            // A granularity of 1 keeps axis labels on whole indices, so each label lines up with
            // one stored entry.
            granularity = 1f
            valueFormatter = formatXaxis
        }
        requireView().findViewById<LineChart>(R.id.chartWeight)?.axisLeft?.setEnabled(false)
        requireView().findViewById<LineChart>(R.id.chartWeight)?.axisRight?.setEnabled(false)

        // The legend is disabled, so the styling that follows has no visible effect while
        // isEnabled stays false.
        requireView().findViewById<LineChart>(R.id.chartWeight).legend.apply {
            this.isEnabled = false
            this.formSize = 10f
            this.form = Legend.LegendForm.CIRCLE
            this.textSize = 12f
            this.textColor = Color.GRAY
            this.direction = Legend.LegendDirection.RIGHT_TO_LEFT
            this.horizontalAlignment =
                Legend.LegendHorizontalAlignment.RIGHT
            xEntrySpace = 0f
            yEntrySpace = 0f
        }

        // بصورت آنیمیشنی خطوط ظاهر شوند
        requireView().findViewById<LineChart>(R.id.chartWeight)?.animateY(800)

        // تنظیم مرز
        requireView().findViewById<LineChart>(R.id.chartWeight)?.setDrawBorders(false)

        requireView().findViewById<LineChart>(R.id.chartWeight)?.description?.isEnabled =
            false
        requireView().findViewById<LineChart>(R.id.chartWeight)?.isDragEnabled = false
        requireView().findViewById<LineChart>(R.id.chartWeight)?.setScaleEnabled(false)
        requireView().findViewById<LineChart>(R.id.chartWeight)?.setDrawGridBackground(false)
        requireView().findViewById<LineChart>(R.id.chartWeight)?.setMaxHighlightDistance(300f)
    }

}
