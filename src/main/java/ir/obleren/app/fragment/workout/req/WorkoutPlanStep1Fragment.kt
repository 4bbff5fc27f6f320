/*
 * Second screen of the workout-plan request, a body-measurement form that shows its gym section
 * only when the plan type passed in is "gym". The plan type travels in the arguments bundle under
 * "strPlanType", so it is read again after the framework recreates the fragment through the
 * no-argument constructor. The fields are prefilled from UserInformation and
 * UserReqestWorkoutSave. The next button writes every field back to UserReqestWorkoutSave and then
 * opens WorkoutPlanStep2Fragment on the back stack. Both storage objects are created in
 * onViewCreated before checkUserInformation and btnFunction read or write them.
 */
package ir.obleren.app.fragment.workout.req

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import ir.obleren.R
import ir.obleren.storage.preference.UserInformation
import ir.obleren.storage.preference.UserReqestWorkoutSave

/**
 * The empty primary constructor is the one the fragment framework uses when it recreates this
 * fragment.
 */
class WorkoutPlanStep1Fragment() : Fragment() {
    /**
     * Reread from the arguments on every access. requireArguments throws IllegalStateException if
     * no bundle was ever set, and a bundle without the key yields "".
     */
    val strPlanType: String get() = requireArguments().getString("strPlanType", "")

    /**
     * Used by WorkoutPlanStep0Fragment, and keeps the value in the bundle rather than in a field.
     */
    constructor(strPlanType: String) : this() {
        arguments = Bundle().apply { putString("strPlanType", strPlanType) }
    }

    private lateinit var userReqestWorkoutSave: UserReqestWorkoutSave
    private lateinit var userInformation: UserInformation
    private var strGymInfo = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val transaction = activity?.supportFragmentManager?.beginTransaction()
        transaction?.show(this)
        return inflater.inflate(R.layout.fragment_workout_plan_step1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userReqestWorkoutSave = UserReqestWorkoutSave(activity)
        userInformation = UserInformation(activity)
        toolBar()
        // There is no else branch, so any other value, such as "", leaves the section with
        // whatever visibility the layout gives it.
        when(strPlanType){
            "gym" -> requireView().findViewById<LinearLayout>(R.id.ll_wps1Fragment_gymInfo).visibility = View.VISIBLE
            "home" -> requireView().findViewById<LinearLayout>(R.id.ll_wps1Fragment_gymInfo).visibility = View.GONE
        }
        checkUserInformation()
        btnFunction()
    }

    private fun checkUserInformation() {
        // Weight and height come from UserInformation as stored. Age, arm, waist and thighs go
        // through toString, so an arm earlier saved as 0 from a blank field reappears as "0".
        requireView().findViewById<EditText>(R.id.et_WPS1_weight).setText(userInformation.keyWeight)
        requireView().findViewById<EditText>(R.id.et_WPS1_height).setText(userInformation.keyHeight)
        requireView().findViewById<EditText>(R.id.et_WPS1_age).setText(userInformation.age.toString())

        requireView().findViewById<EditText>(R.id.et_WPS1_arm).setText(userReqestWorkoutSave.arm.toString())
        requireView().findViewById<EditText>(R.id.et_WPS1_waist).setText(userReqestWorkoutSave.waist.toString())
        requireView().findViewById<EditText>(R.id.et_WPS1_thighs).setText(userReqestWorkoutSave.thighs.toString())
    }

    private fun btnFunction() {
        requireView().findViewById<Button>(R.id.btn_WPS1_next).setOnClickListener {
            // For example, "72.5" typed as weight is kept as "72.5", while the same text in the
            // arm field is saved as 0.
            userReqestWorkoutSave.height = requireView().findViewById<EditText>(R.id.et_WPS1_height).text.toString()
            userReqestWorkoutSave.weight = requireView().findViewById<EditText>(R.id.et_WPS1_weight).text.toString()
            userReqestWorkoutSave.message = requireView().findViewById<EditText>(R.id.et_WPS1_message).text.toString()
            // Age and the three measurements are stored as Int, an empty or non-whole field as 0.
            // Height, weight and message are stored as raw text.
            userReqestWorkoutSave.age = requireView().findViewById<EditText>(R.id.et_WPS1_age).text.toString().toIntOrNull() ?: 0

            userReqestWorkoutSave.arm = requireView().findViewById<EditText>(R.id.et_WPS1_arm).text.toString().toIntOrNull() ?: 0
            userReqestWorkoutSave.waist = requireView().findViewById<EditText>(R.id.et_WPS1_waist).text.toString().toIntOrNull() ?: 0
            userReqestWorkoutSave.thighs = requireView().findViewById<EditText>(R.id.et_WPS1_thighs).text.toString().toIntOrNull() ?: 0
            // For a "home" plan, planGymInfo and planGymTime are not touched, so earlier gym
            // answers remain in storage.
            if(strPlanType == "gym"){
                // NO_ID means no radio button is checked. In that case planGymInfo keeps whatever
                // value it already held.
                if(requireView().findViewById<RadioGroup>(R.id.rg_wps1).checkedRadioButtonId
                    != View.NO_ID){
                    // Finds the checked button by id within the fragment's view. If that lookup
                    // returns null, the safe call plus toString stores the text "null".
                    val radioSelected: RadioButton? = view?.findViewById(
                        requireView().findViewById<RadioGroup>(R.id.rg_wps1).checkedRadioButtonId)
                    userReqestWorkoutSave.planGymInfo = radioSelected?.text.toString()
                }
                // Saved as raw text even when blank.
                userReqestWorkoutSave.planGymTime = requireView().findViewById<EditText>(R.id.et_wps1_gymTime).text.toString()
            }
            // All writes above finish before the transaction is committed. The back button returns
            // to this form with its current field contents.
            activity?.supportFragmentManager
                ?.beginTransaction()
                ?.replace(R.id.fragment_container_mainActivity, WorkoutPlanStep2Fragment())
                ?.addToBackStack(null)
                ?.commit()
        }
    }
    /**
     * Same toolbar wiring as the previous step: the cast requires an AppCompatActivity host, and
     * the navigation click goes through the activity's back handling.
     */
    fun toolBar(){
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar_WPS1))
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        requireView().findViewById<Toolbar>(R.id.toolbar_WPS1).title = "مرحله دوم"
        requireView().findViewById<Toolbar>(R.id.toolbar_WPS1).setTitleTextColor(Color.parseColor("#000000"))
        requireView().findViewById<Toolbar>(R.id.toolbar_WPS1).setNavigationOnClickListener {
            activity!!.onBackPressed()
        }
    }
}
