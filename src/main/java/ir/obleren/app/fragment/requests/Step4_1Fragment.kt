/*
 * Runs a two-choice step of a request form. Tapping a card records the choice and enables the next
 * button. Next saves a medicine answer through UserReqestSave.setMedicine, then adds
 * Step4_2Fragment over the same container. When the yes card is chosen, next also requires text in
 * the input field and appends that text to the saved value.
 */
package ir.obleren.app.fragment.requests

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import ir.obleren.R
import ir.obleren.storage.preference.UserReqestSave
import kotlinx.android.synthetic.main.fragment_step4_1.*

class Step4_1Fragment : Fragment() {

    private lateinit var userReqestSave : UserReqestSave
    private var isYesSelected : Boolean = false
    // This starts the value passed to setMedicine, and it stays empty until a card is tapped.
    private var strMedicine : String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.supportFragmentManager?.beginTransaction()?.show(this)
        return inflater.inflate(R.layout.fragment_step4_1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs the activity as a Context, so it is built here; clicks that use it can only start
        // after this assignment.
        userReqestSave= UserReqestSave(activity as Context)
        toolBar()
        btnNextAction()
        clickListinerForCV()
    }

    private fun clickListinerForCV() {
        // Each tap overwrites the last choice, so tapping no after yes clears isYesSelected, and
        // any typed text is then left out of the saved value.
        cd_step4_1Fragment_no.setOnClickListener {
            Step1Fragment.cdLight(cd_step4_1Fragment_no,tv_step4_1Fragment_noTitle,tv_step4_1Fragment_noDesc)
            Step1Fragment.cdDark(cd_step4_1Fragment_yes,tv_step4_1Fragment_yesTitle,tv_step4_1Fragment_yesDesc)
            btn_step4_1Fragment_next.setBackgroundColor(Color.parseColor("#075f9c"))
            btn_step4_1Fragment_next.isEnabled = true
            isYesSelected = false
            strMedicine = "خیر"
        }

        cd_step4_1Fragment_yes.setOnClickListener {
            Step1Fragment.cdDark(cd_step4_1Fragment_no,tv_step4_1Fragment_noTitle,tv_step4_1Fragment_noDesc)
            Step1Fragment.cdLight(cd_step4_1Fragment_yes,tv_step4_1Fragment_yesTitle,tv_step4_1Fragment_yesDesc)
            btn_step4_1Fragment_next.setBackgroundColor(Color.parseColor("#075f9c"))
            etInputMaterial_step4_1Fragment_yes.visibility= View.VISIBLE
            btn_step4_1Fragment_next.isEnabled = true
            isYesSelected = true
            strMedicine = "داری خاص مصرف میکنم +\u200c "
        }

    }

    private fun btnNextAction() {
        btn_step4_1Fragment_next.setOnClickListener {
            if (isYesSelected) {
                // Only yes needs text: an empty field shows an error and returns from the
                // listener, so nothing is saved and the step stays open.
                if (TextUtils.isEmpty(et_step4_1Fragment_yes.text.toString())) {
                    et_step4_1Fragment_yes.error = "لطفا نام دارویی خاصی که مصرف می کنید را بنویسید"
                    return@setOnClickListener
                } }
            // Typing X under yes saves the yes prefix followed directly by X; under no the no
            // string is saved alone.
            var medicine = strMedicine
            if(isYesSelected){
                medicine += et_step4_1Fragment_yes.text.toString()
            }
            userReqestSave.setMedicine(medicine)
            // Adding the next step and hiding this one keeps this fragment and its choice alive,
            // and the back stack entry lets back show it again.
            activity?.supportFragmentManager?.beginTransaction()
                ?.add(
                    R.id.fragment_container_mainActivity,
                    Step4_2Fragment()
                )
                ?.hide(this)?.addToBackStack(null)
                ?.commit()
        }
    }

    // The host must be an AppCompatActivity or these casts throw; the navigation arrow goes
    // through the activity's back handling, the same as the system back key.
    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(this.toolbar_step4_1)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar_step4_1?.setTitle("مرحله پنجم")
        toolbar_step4_1?.setTitleTextColor(Color.parseColor("#000000"))
        toolbar_step4_1?.setNavigationOnClickListener {
            activity!!.onBackPressed()
        }
    }
}
