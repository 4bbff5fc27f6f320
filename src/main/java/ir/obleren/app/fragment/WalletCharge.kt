/*
 * Lets the user pick one of three fixed wallet top-up amounts. onViewCreated installs the toolbar,
 * then btnFunction labels each button with its formatted amount. A tap on a button copies that
 * amount, with a currency suffix, into the price EditText and stores the raw value in price.
 * Formatting always runs through MainActivity.numberFormater and then
 * MainActivity.replaceArabicNumbers, in that order, for both the labels and the field text.
 */
package ir.obleren.app.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import ir.obleren.R
import ir.obleren.app.activities.MainActivity

class WalletCharge : Fragment() {

    /**
     * Null until a preset button is tapped; each tap overwrites it. Text typed into
     * et_wallet_getPrice never changes it.
     */
    var price : Long? = null

    /**
     * Each amount feeds both its button label and, on tap, the field text and price, so changing
     * one value here updates all three uses.
     */
    val price1 = 5000L
    val price2 = 20000L
    val price3 = 50000L

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wallet_charge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar()
        btnFunction()
    }

    private fun btnFunction() {
        // Labels are set once, when the view is created; they are not refreshed later.
        requireView().findViewById<Button>(R.id.btn_walletCharge_1).text = MainActivity.replaceArabicNumbers(
            MainActivity.numberFormater(price1))
        requireView().findViewById<Button>(R.id.btn_walletCharge_2).text = MainActivity.replaceArabicNumbers(
            MainActivity.numberFormater(price2))
        requireView().findViewById<Button>(R.id.btn_walletCharge_3).text = MainActivity.replaceArabicNumbers(
            MainActivity.numberFormater(price3))

        requireView().findViewById<Button>(R.id.btn_walletCharge_1).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // For price1 = 5000L the field gets the formatted 5000 with the suffix appended
                // directly, with no space between them.
                requireView().findViewById<EditText>(R.id.et_wallet_getPrice).setText(
                    MainActivity.replaceArabicNumbers(
                        MainActivity.numberFormater(price1)) + "تومان")

                // The raw Long is kept here because the field now holds formatted text plus a
                // suffix, not a plain number.
                price = price1
            }
        })

        requireView().findViewById<Button>(R.id.btn_walletCharge_2).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                requireView().findViewById<EditText>(R.id.et_wallet_getPrice).setText(MainActivity.replaceArabicNumbers(
                    MainActivity.numberFormater(price2)) + "تومان")

                price = price2
            }
        })

        requireView().findViewById<Button>(R.id.btn_walletCharge_3).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                requireView().findViewById<EditText>(R.id.et_wallet_getPrice).setText(MainActivity.replaceArabicNumbers(
                    MainActivity.numberFormater(price3)) + "تومان")

                price = price3
            }
        })


    }

    /**
     * Same toolbar setup as SupportFragment but on this layout's own toolbar id; the cast requires
     * an AppCompatActivity host.
     */
    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar_walletChargeFragment))
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        requireView().findViewById<Toolbar>(R.id.toolbar_walletChargeFragment)?.title = "مشاهده و شارژ کیف پول"
        requireView().findViewById<Toolbar>(R.id.toolbar_walletChargeFragment)?.setTitleTextColor(
            Color.parseColor(
                "#000000"
            )
        )
        requireView().findViewById<Toolbar>(R.id.toolbar_walletChargeFragment)?.setNavigationOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The up arrow acts like the system back key for the host activity.
                    activity!!.onBackPressed()
                }
            }
        )
    }

}
