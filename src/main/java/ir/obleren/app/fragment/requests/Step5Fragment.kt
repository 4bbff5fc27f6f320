/*
 * Runs one step of a request form: each time the fragment starts it fills the weight, height,
 * wrist, BMR and exercise fields, and the next button copies them into UserReqestSave.
 * onViewCreated sets up the toolbar, creates the UserReqestSave and wires the buttons, and onStart
 * then calls checkUserinformation, so the fields are filled only after the view exists. When the
 * stored BMR text is "0", an alert is shown that, like the edit button, opens BmrFragment with a
 * STEP5FRAGMENT value of 1 in its arguments.
 */
package ir.obleren.app.fragment.requests

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import ir.obleren.R
import ir.obleren.app.fragment.laboratory.BmrFragment
import ir.obleren.storage.preference.BmrSharedPref
import ir.obleren.storage.preference.UserReqestSave

class Step5Fragment : Fragment() {

    /**
     * Assigned in onViewCreated; only the next button's listener reads it, and that listener can
     * fire only after the assignment.
     */
    private lateinit var userRequestSave : UserReqestSave

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_step5, container, false)
        // Inflate the layout for this fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolBar()

        userRequestSave = UserReqestSave(requireActivity())

        // Added to the back stack, so pressing back returns here, and onStart then refills the
        // fields from BmrSharedPref.
        requireView().findViewById<Button>(R.id.btn_step5Fragment_editBmr).setOnClickListener {
            val fragment = BmrFragment()
            val bundle = Bundle()
            bundle.putInt("STEP5FRAGMENT", 1)
            fragment.arguments = bundle
            activity?.supportFragmentManager?.beginTransaction()?.replace(
                R.id.fragment_container_mainActivity,
                fragment
            )?.addToBackStack(null)?.commit()
        }

        requireView().findViewById<Button>(R.id.btn_step5Fragment_next)?.setOnClickListener {
            // Weight and height are saved as the raw field text, so whatever BmrSharedPref put
            // there is saved unchanged unless the user edits it.
            userRequestSave.setWeight(requireView().findViewById<EditText>(R.id.et_step5fragment_weight)?.text.toString())
            userRequestSave.setHeight(requireView().findViewById<EditText>(R.id.et_step5fragment_height)?.text.toString())
            // Wrist is stored as an Int, unlike the other fields, which are stored as text.
            // checkUserinformation seeds it with "0"; a cleared field is stored as that 0 too.
            userRequestSave.setWrist(
                requireView().findViewById<EditText>(R.id.et_step5fragment_wrist)?.text.toString().toIntOrNull() ?: 0
            )
            // BMR is stored as text, so a "0" prefilled by checkUserinformation is saved as "0".
            userRequestSave.setBmr(
                requireView().findViewById<EditText>(R.id.et_step5fragment_bmr)?.text.toString()
            )
            // The field filled from BmrSharedPref.getExerciseType is saved through setBmrExercise.
            userRequestSave.setBmrExercise(
                requireView().findViewById<EditText>(R.id.et_step5fragment_bmr_exercise)?.text.toString()
            )

            // Moves on to Step5BodyPicFragment; the back stack entry lets the user return to this
            // step.
            activity?.supportFragmentManager?.beginTransaction()?.replace(
                R.id.fragment_container_mainActivity,
                Step5BodyPicFragment()
            )?.addToBackStack(null)?.commit()
        }

    }

    private fun checkUserinformation() {
        // Only the exact text "0" shows the alert; any other stored value hides it.
        if (BmrSharedPref.getBmr() == "0") {
            requireView().findViewById<LinearLayout>(R.id.alert_step5Fragment_dietDanger)?.visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.alert_step5Fragment_dietDanger)?.setOnClickListener {
                val fragment = BmrFragment()
                val bundle = Bundle()
                bundle.putInt("STEP5FRAGMENT", 1)
                fragment.arguments = bundle
                activity?.supportFragmentManager?.beginTransaction()?.replace(
                    R.id.fragment_container_mainActivity,
                    fragment
                )?.addToBackStack(null)
                    ?.commit()
                requireView().findViewById<EditText>(R.id.et_step5fragment_wrist)?.setText("")
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.alert_step5Fragment_dietDanger)?.visibility =
                View.GONE
        }
        requireView().findViewById<EditText>(R.id.et_step5fragment_weight)
            ?.setText(BmrSharedPref.getWeight())
        requireView().findViewById<EditText>(R.id.et_step5fragment_height)
            ?.setText(BmrSharedPref.getHeight())
        // Unlike the other fields, wrist is not read from BmrSharedPref; it is reset to "0" on
        // every start.
        requireView().findViewById<EditText>(R.id.et_step5fragment_wrist)?.setText("0")

        requireView().findViewById<EditText>(R.id.et_step5fragment_bmr)
            ?.setText(BmrSharedPref.getBmr())
        requireView().findViewById<EditText>(R.id.et_step5fragment_bmr_exercise)
            ?.setText(BmrSharedPref.getExerciseType())

    }

    /**
     * onStart also runs when the user comes back from the back stack, so the fields are filled
     * again from stored values each time.
     */
    override fun onStart() {
        super.onStart()
        checkUserinformation()
    }

    /**
     * Needs the view, so it is called from onViewCreated; the cast throws ClassCastException if
     * the host activity is not an AppCompatActivity.
     */
    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar_step5))
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        requireView().findViewById<Toolbar>(R.id.toolbar_step5)?.title = "مرحله هفتم"
        requireView().findViewById<Toolbar>(R.id.toolbar_step5)
            ?.setTitleTextColor(Color.parseColor("#000000"))
        // The navigation icon hands off to the activity's back handling, which pops this fragment
        // off the back stack.
        requireView().findViewById<Toolbar>(R.id.toolbar_step5)?.setNavigationOnClickListener {
            activity!!.onBackPressed()
        }

    }
}
