/*
 * First screen of the workout-plan request flow, where the user picks a gym plan or a home plan by
 * tapping one of two cards. A tap restyles both cards, enables the next button and records "gym"
 * or "home" in strPlanType. The next button saves that choice to UserReqestWorkoutSave.planType
 * and replaces the main container with WorkoutPlanStep1Fragment, passing the same value and
 * pushing this screen onto the back stack. onViewCreated creates the storage object before wiring
 * the listeners that write to it.
 */
package ir.obleren.app.fragment.workout.req

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import ir.obleren.R
import ir.obleren.app.fragment.requests.Step1Fragment
import ir.obleren.storage.preference.UserReqestWorkoutSave

class WorkoutPlanStep0Fragment : Fragment() {
    /**
     * Assigned in onViewCreated. Touching it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userReqestWorkoutSave: UserReqestWorkoutSave
    /**
     * Empty until a card is tapped, then exactly "gym" or "home". WorkoutPlanStep1Fragment
     * branches on these literal strings.
     */
    var strPlanType = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val transaction = activity?.supportFragmentManager?.beginTransaction()
        transaction?.show(this)
        return inflater.inflate(R.layout.fragment_workout_plan_step0, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created before the listeners are attached, so the next button's click always finds it
        // initialised.
        userReqestWorkoutSave = UserReqestWorkoutSave(activity)
        toolBar()
        cliclListinerForCV()
        btnNextFunction()
    }

    private fun btnNextFunction(){
        // The current strPlanType goes into the new WorkoutPlanStep1Fragment through its
        // constructor, which stores it in the fragment's arguments. addToBackStack(null) lets the
        // back button return to this screen.
        requireView().findViewById<Button>(R.id.btn_WPS0_next).setOnClickListener {
            activity?.supportFragmentManager
                ?.beginTransaction()
                ?.replace(R.id.fragment_container_mainActivity,
                    WorkoutPlanStep1Fragment(strPlanType))
                ?.addToBackStack(null)
                ?.hide(this)
                ?.commit()
            // Saves the same value that was handed to the next screen. If no card has been tapped
            // yet, the empty string is both saved and passed.
            userReqestWorkoutSave.planType = strPlanType

        }
    }

    private fun cliclListinerForCV() {
        // The two listeners mirror each other: the tapped card goes through cdLight and the other
        // through cdDark. The last tap decides both the styling and strPlanType, and tapping the
        // same card twice just repeats that state.
        requireView().findViewById<CardView>(R.id.cd_WPS0ـgym).setOnClickListener {
            Step1Fragment.cdDark(requireView().findViewById<CardView>(R.id.cd_WPS0_home),
                requireView().findViewById<TextView>(R.id.tv_WPS0_homeTitle),
                requireView().findViewById<TextView>(R.id.tv_WPS0_homedesc))
            Step1Fragment.cdLight(requireView().findViewById<CardView>(R.id.cd_WPS0ـgym),
                requireView().findViewById<TextView>(R.id.tv_WPS0_gymTitle),
                requireView().findViewById<TextView>(R.id.tv_WPS0_gymDesc))
            requireView().findViewById<Button>(R.id.btn_WPS0_next).isEnabled = true
            requireView().findViewById<Button>(R.id.btn_WPS0_next)
                .setBackgroundColor(Color.parseColor("#075f9c"))
            // Must stay identical to the "gym" case checked in WorkoutPlanStep1Fragment.
            strPlanType = "gym"
        }

        requireView().findViewById<CardView>(R.id.cd_WPS0_home).setOnClickListener {
            Step1Fragment.cdDark(requireView().findViewById<CardView>(R.id.cd_WPS0ـgym),
                requireView().findViewById<TextView>(R.id.tv_WPS0_gymTitle),
                requireView().findViewById<TextView>(R.id.tv_WPS0_gymDesc))
            Step1Fragment.cdLight(requireView().findViewById<CardView>(R.id.cd_WPS0_home),
                requireView().findViewById<TextView>(R.id.tv_WPS0_homeTitle),
                requireView().findViewById<TextView>(R.id.tv_WPS0_homedesc))
            requireView().findViewById<Button>(R.id.btn_WPS0_next).isEnabled = true
            requireView().findViewById<Button>(R.id.btn_WPS0_next)
                .setBackgroundColor(Color.parseColor("#075f9c"))
            strPlanType = "home"
        }
    }

    /**
     * The cast throws ClassCastException unless the host activity is an AppCompatActivity. The
     * navigation click delegates to the activity's back handling, which pops the back-stack entry
     * added when this screen was opened.
     */
    fun toolBar(){
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar_WPS0))
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        requireView().findViewById<Toolbar>(R.id.toolbar_WPS0).title = "مرحله اول"
        requireView().findViewById<Toolbar>(R.id.toolbar_WPS0).setTitleTextColor(Color.parseColor("#000000"))
        requireView().findViewById<Toolbar>(R.id.toolbar_WPS0).setNavigationOnClickListener {
            activity!!.onBackPressed()
        }
    }
}
