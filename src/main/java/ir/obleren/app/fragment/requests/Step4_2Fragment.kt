/*
 * Runs the next two-choice step of the same form and is built like Step4_1Fragment. A card tap
 * records the choice and enables next. Next saves a diet answer through
 * UserReqestSave.setFirstDiet, then adds Step5Fragment while hiding this one. Under the yes card
 * the text input must be filled, and its text is appended to the saved value.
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
import kotlinx.android.synthetic.main.fragment_step4_2.*

class Step4_2Fragment : Fragment() {
    // Decides whether next demands text and appends it; it is set only by the card listeners and
    // stays false until yes is tapped.
    private var isYesSelected : Boolean = false
    private lateinit var userReqestSave : UserReqestSave
    // This starts the value passed to setFirstDiet, and it stays empty until a card is tapped.
    private var strFirstReq : String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.supportFragmentManager?.beginTransaction()?.show(this)
        return inflater.inflate(R.layout.fragment_step4_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built once the activity is available as a Context; the next listener reads it only after
        // this line has run.
        userReqestSave= UserReqestSave(activity as Context)
        toolBar()
        clickListinerForCV()
        clickFunction()
    }

    private fun clickFunction(){
        btn_step4_2Fragment_next.setOnClickListener {
            if(isYesSelected){
                // Under yes an empty field gets an error and the listener returns early, so
                // setFirstDiet is not called and no navigation happens.
                if (TextUtils.isEmpty(et_step4_2Fragment_yes.text.toString())) {
                    et_step4_2Fragment_yes.error = "لططفا بنویسید چه مدت و از کجا رژیم گرفته اید!"
                    return@setOnClickListener
                }
            }
            // With yes and text T the stored value is the yes prefix followed by T; with no it is
            // the no string alone, even if text was typed before switching.
            var firstReq = strFirstReq
            if(isYesSelected){
                firstReq += et_step4_2Fragment_yes.text.toString()
            }

            userReqestSave.setFirstDiet(firstReq)
            // Hiding rather than replacing keeps this step's state, and addToBackStack lets back
            // remove Step5Fragment and show this step again.
            activity?.supportFragmentManager?.beginTransaction()
                ?.add(
                    R.id.fragment_container_mainActivity,
                    Step5Fragment()
                )
                ?.hide(this)?.addToBackStack(null)
                ?.commit()
        }
    }

    private fun clickListinerForCV() {
        // Both cards enable next; the most recent tap decides the flag and the prefix used when
        // saving.
        cd_step4_2Fragment_no.setOnClickListener {
            Step1Fragment.cdLight(cd_step4_2Fragment_no,tv_step4_2Fragment_noTitle,tv_step4_2Fragment_noDesc)
            Step1Fragment.cdDark(cd_step4_2Fragment_yes,tv_step4_2Fragment_yesTitle,tv_step4_2Fragment_yesDesc)
            btn_step4_2Fragment_next.setBackgroundColor(Color.parseColor("#075f9c"))
            btn_step4_2Fragment_next.isEnabled = true
            isYesSelected = false
            strFirstReq = "خیر"
        }
        cd_step4_2Fragment_yes.setOnClickListener {
            Step1Fragment.cdDark(cd_step4_2Fragment_no,tv_step4_2Fragment_noTitle,tv_step4_2Fragment_noDesc)
            Step1Fragment.cdLight(cd_step4_2Fragment_yes,tv_step4_2Fragment_yesTitle,tv_step4_2Fragment_yesDesc)
            btn_step4_2Fragment_next.setBackgroundColor(Color.parseColor("#075f9c"))
            etInputMaterial_step4_2Fragment_yes.visibility=View.VISIBLE
            btn_step4_2Fragment_next.isEnabled = true
            isYesSelected = true
            strFirstReq = "بله+ "
        }
    }


    // Needs an AppCompatActivity host for the casts; the arrow triggers the activity's back
    // handling.
    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(this.toolbar_step4_2Fragment)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar_step4_2Fragment?.setTitle("مرحله ششم")
        toolbar_step4_2Fragment?.setTitleTextColor(Color.parseColor("#000000"))
        toolbar_step4_2Fragment?.setNavigationOnClickListener {
            activity!!.onBackPressed()
        }
    }
}
