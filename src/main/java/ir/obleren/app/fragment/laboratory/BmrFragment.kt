/*
 * Computes a daily energy figure: a basal rate from the Mifflin-St Jeor formula, scaled by the
 * chosen activity level. onViewCreated restores the saved inputs from BmrSharedPref, then wires
 * the gender images and reads the current radio selection. The save button validates, computes,
 * shows and persists the result. The sexType and strExerciseType fields are written by the setup
 * methods and click handlers and read by bmrFunction. prefSharedManager must run before showTypes,
 * because the later listeners replace the earlier ones and are the ones that keep sexType current.
 */
package ir.obleren.app.fragment.laboratory

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import ir.obleren.R
import ir.obleren.net.model.BMIsharedprefModel
import ir.obleren.storage.preference.BMisharedprefManager
import ir.obleren.storage.preference.BmrSharedPref
import java.util.Locale

class BmrFragment : Fragment() {
    /**
     * Overwritten by the formula on every bmrFunction call, so no value carries over between
     * calculations.
     */
    private var bmr: Double = 0.0
    private lateinit var sexType:String
    private lateinit var strExerciseType:String
    /**
     * Updated on each save from the fragment arguments. It becomes null when the fragment has no
     * arguments.
     */
    var step5Argument: Int?=0

    private lateinit var bmrSharedPref: BmrSharedPref
    private lateinit var bmiPrefManager: BMisharedprefManager
    private lateinit var bmiModel: BMIsharedprefModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bmr, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bmrSharedPref = BmrSharedPref(context)

        prefSharedManager()

        showTypes()
        btn_saveFunction()

    }

    //get pref shared manager
    private fun prefSharedManager() {



        // Height and weight are saved as raw text and age as an Int. The string templates show
        // each of them as text.
        requireView().findViewById<EditText>(R.id.et_bmrFragment_height)?.setText("${bmrSharedPref.height}")
        requireView().findViewById<EditText>(R.id.et_bmrFragment_weight)?.setText("${bmrSharedPref.weight}")
        requireView().findViewById<EditText>(R.id.et_bmrFragment_age)?.setText("${bmrSharedPref.age}")



        // Maps the stored boolean to the string bmrFunction expects. true gives "male" with the
        // male icon lit and the female icon dimmed, and false gives the reverse.
        sexType = if (bmrSharedPref.sex) {

            requireView().findViewById<ImageView>(R.id.iv_bmrFragment_male)?.setImageResource(R.mipmap.ic_gender_male_light)
            requireView().findViewById<ImageView>(R.id.iv_bmrFragment_famle)?.setImageResource(R.mipmap.ic_gender_famale_dark)

            "male"

        } else {
            requireView().findViewById<ImageView>(R.id.iv_bmrFragment_famle)?.setImageResource(R.mipmap.ic_gender_famale_light)
            requireView().findViewById<ImageView>(R.id.iv_bmrFragment_male)?.setImageResource(R.mipmap.ic_gender_male_dark)
            "female"

        }

        // These listeners update the preference and the icons but not sexType. A view keeps one
        // click listener, so showTypes replaces them.
        requireView().findViewById<ImageView>(R.id.iv_bmrFragment_male)?.setOnClickListener{
            bmrSharedPref.sex=true
            requireView().findViewById<ImageView>(R.id.iv_bmrFragment_male)?.setImageResource(R.mipmap.ic_gender_male_light)
            requireView().findViewById<ImageView>(R.id.iv_bmrFragment_famle)?.setImageResource(R.mipmap.ic_gender_famale_dark)
        }

        requireView().findViewById<ImageView>(R.id.iv_bmrFragment_famle)?.setOnClickListener{
            bmrSharedPref.sex=false
            requireView().findViewById<ImageView>(R.id.iv_bmrFragment_famle)?.setImageResource(R.mipmap.ic_gender_famale_light)
            requireView().findViewById<ImageView>(R.id.iv_bmrFragment_male)?.setImageResource(R.mipmap.ic_gender_male_dark)

        }
        // Clear the fields when nothing has been saved yet
        if (requireView().findViewById<EditText>(R.id.et_bmrFragment_age)?.text.toString()=="0" && requireView().findViewById<EditText>(R.id.et_bmrFragment_weight)?.text.toString()=="0" && requireView().findViewById<EditText>(R.id.et_bmrFragment_height)?.text.toString()=="0") {

            requireView().findViewById<EditText>(R.id.et_bmrFragment_age)?.setText("")
            requireView().findViewById<EditText>(R.id.et_bmrFragment_weight)?.setText("")
            requireView().findViewById<EditText>(R.id.et_bmrFragment_height)?.setText("")
        }
    }



    private fun showTypes() {

        // Replaces the listener set in prefSharedManager and also updates sexType, so the next
        // calculation uses the gender just tapped.
        requireView().findViewById<ImageView>(R.id.iv_bmrFragment_male)?.setOnClickListener {
            bmrSharedPref.sex = true
            requireView().findViewById<ImageView>(R.id.iv_bmrFragment_male)?.setImageResource(R.mipmap.ic_gender_male_light)
            requireView().findViewById<ImageView>(R.id.iv_bmrFragment_famle)?.setImageResource(R.mipmap.ic_gender_famale_dark)
            sexType = "male"
        }

        requireView().findViewById<ImageView>(R.id.iv_bmrFragment_famle)?.setOnClickListener{
            bmrSharedPref.sex=false
            requireView().findViewById<ImageView>(R.id.iv_bmrFragment_male)?.setImageResource(R.mipmap.ic_gender_male_dark)
            requireView().findViewById<ImageView>(R.id.iv_bmrFragment_famle)?.setImageResource(R.mipmap.ic_gender_famale_light)
            sexType = "female"
        }



        // Shows the label of any button already checked when the view is created. bmrFunction
        // later matches on this same label text.
        val radioGroup: RadioGroup = requireView().findViewById(R.id.rg_bmrFragment)
        // NO_ID means no button is checked. In that case strExerciseType is left unset here.
        if (radioGroup.checkedRadioButtonId != View.NO_ID) {
            // Looked up through the whole view by the checked id, so the id must belong to a
            // RadioButton.
            val selectedRadioButton: RadioButton = requireView().findViewById(radioGroup.checkedRadioButtonId)
            strExerciseType = selectedRadioButton.text.toString()
            requireView().findViewById<TextView>(R.id.exercise_bmrFragment_type)?.setText(strExerciseType)
        }
    }

    private fun btn_saveFunction() {
        // Each tap recomputes from the current field contents and does not rely on the values
        // restored at startup.
        requireView().findViewById<Button>(R.id.btn_bmrFragment_save).setOnClickListener {

            val etAge: EditText = requireView().findViewById(R.id.et_bmrFragment_age)
            val etHeight: EditText = requireView().findViewById(R.id.et_bmrFragment_height)
            val etWeight: EditText = requireView().findViewById(R.id.et_bmrFragment_weight)

            // Checks age, then height, then weight. Only the first empty field gets an error, and
            // nothing is computed until all three hold text.
            if (TextUtils.isEmpty(etAge.text.toString())) {
                etAge.error = "سن خود را وارد کنید"
            } else if (TextUtils.isEmpty(etHeight.text.toString())) {
                etHeight.error = "قد خود را وارد کنید"
            } else if (TextUtils.isEmpty(etWeight.text.toString())) {
                etWeight.error = "وزن خود را وارد کنید"

            } else {

                // Values are parsed as Float, so decimals such as 72.5 are accepted here.
                val age = requireView().findViewById<EditText>(R.id.et_bmrFragment_age)?.text.toString()
                    .toFloat()
                val weight = requireView().findViewById<EditText>(R.id.et_bmrFragment_weight)?.text.toString()
                    .toFloat()
                val height = requireView().findViewById<EditText>(R.id.et_bmrFragment_height)?.text.toString()
                    .toFloat()

                // The activity factor comes from the current radio selection.
                val radioGroup: RadioGroup = requireView().findViewById(R.id.rg_bmrFragment)
                // Reads the selection again at save time, because the user may have changed it
                // after the view was created. strExerciseType must be set by this point or by
                // showTypes before bmrFunction reads it.
                if (radioGroup.checkedRadioButtonId != View.NO_ID) {
                    strExerciseType = view?.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)?.text.toString()
                    requireView().findViewById<TextView>(R.id.exercise_bmrFragment_type)?.setText(strExerciseType)
                }

                // The rounded Double is turned back into text, so 1978.50 is shown as "1978.5".
                val result: String = bmrFunction(sexType, age, weight, height).toString()

                requireView().findViewById<LinearLayout>(R.id.ll_bmrFragment_result)?.visibility=View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_bmrFragment_resultBmr)?.setText(result)
                // The stored result is the same text shown on screen.
                bmrSharedPref.bmr=result

                bmrSharedPref.exerciseType=strExerciseType

                // Age is stored as Int, parsed from the same text that was read as Float above.
                bmrSharedPref.age=requireView().findViewById<EditText>(R.id.et_bmrFragment_age)?.text.toString()
                    .toInt()
                bmrSharedPref.height=requireView().findViewById<EditText>(R.id.et_bmrFragment_height)?.text.toString()
                bmrSharedPref.weight=requireView().findViewById<EditText>(R.id.et_bmrFragment_weight)?.text.toString()

                bmrSharedPref.exerciseType=strExerciseType

                // getInt returns 0 when the key is absent. Only the value 1 triggers going back
                // after a successful save.
                step5Argument=arguments?.getInt("STEP5FRAGMENT")

                if (step5Argument!=null&&step5Argument==1) {
                    activity?.onBackPressed()
                }

            }
        }
    }

    /**
     * Mifflin-St Jeor equation (kg, cm, years), then an activity multiplier. For a male of 70 kg,
     * 175 cm and 30 years: 700 + 1093.75 - 150 + 5 = 1648.75. At the first level this becomes
     * 1648.75 × 1.2 = 1978.5.
     */
    private fun bmrFunction(sex: String, age: Float, weight: Float, height: Float): Double {

        // sexType is only ever set to "male" or "female". The two formulas differ only in the
        // constant, +5 or −161.
        if (sex == "male") {
            bmr = (10 * weight + 6.25 * height - 5 * age + 5)
        } else if (sex == "female") {
            bmr = (10 * weight + 6.25 * height - 5 * age - 161)
        }
        // The multiplier is chosen by comparing the selected label with each button's text, so the
        // labels must be distinct. If no label matches, the unscaled value is returned.
        if (strExerciseType == requireView().findViewById<RadioButton>(R.id.rb_bmrFragment_1)?.text.toString()) {
            bmr *= 1.2
        } else if (strExerciseType == requireView().findViewById<RadioButton>(R.id.rb_bmrFragment_2)?.text.toString()) {
            bmr *= 1.375
        } else if (strExerciseType == requireView().findViewById<RadioButton>(R.id.rb_bmrFragment_3)?.text.toString()) {
            bmr *= 1.55
        } else if (strExerciseType == requireView().findViewById<RadioButton>(R.id.rb_bmrFragment_4)?.text.toString()) {
            bmr *= 1.725
        } else if (strExerciseType == requireView().findViewById<RadioButton>(R.id.rb_bmrFragment_5)?.text.toString()) {
            bmr *= 1.9
        }

        return String.format(Locale.ENGLISH, "%.2f", bmr).toDouble()
    }
}
