package ir.obleren.app.fragment

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import ir.obleren.R

class SupportFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_support, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // toolBar casts the host activity to AppCompatActivity, so this fragment can only be
        // hosted by one.
        toolBar()

        // The safe call skips wiring a card whose id is missing from the layout instead of
        // throwing.
        requireView().findViewById<CardView>(R.id.cv_supportFragment_tellegram)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("tg://resolve?domain=example_support"))
                startActivity(intent)
            }
        })

        requireView().findViewById<CardView>(R.id.cv_supportFragment_whatsapp)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // The number goes unchanged into the phone query parameter of the send link, so it
                // keeps its international prefix.
                openWhatsApp("+989000000000")
            }
        })

        requireView().findViewById<CardView>(R.id.cv_supportFragment_tell)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather
                // than placing the call, so no call permission is involved.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("tel:09000000000")
                startActivity(intent)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.ll_supportFragment_join_channel)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://t.me/joinchat/EXAMPLE_INVITE_CODE"))
                startActivity(intent)
            }
        })
    }


    /**
     * Launches the send link only when the package is found; otherwise the user sees a short Toast
     * and nothing else happens.
     */
    private fun openWhatsApp(num: String) {
        if (appInstalledOrNot("com.whatsapp")) {
            startActivity(
                Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://api.whatsapp.com/send?phone=$num")
                )
            )
        }else{
            Toast.makeText(activity,"واتس آپ روی گوشی شما نصب نیست!",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
     * true means the name resolved; the exception becomes false instead of propagating.
     */
    private fun appInstalledOrNot(packageName: String): Boolean {
        val pm = requireActivity().packageManager
        return try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (ignored: PackageManager.NameNotFoundException) {
            false
        }
    }


    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar_Supporfragment))
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        // The title and its color are set on the Toolbar view itself after setSupportActionBar,
        // and each call looks the toolbar up again by id.
        requireView().findViewById<Toolbar>(R.id.toolbar_Supporfragment)?.title = "پشتیبانی آنلاین"
        requireView().findViewById<Toolbar>(R.id.toolbar_Supporfragment)?.setTitleTextColor(
            Color.parseColor(
                "#000000")
        )
        requireView().findViewById<Toolbar>(R.id.toolbar_Supporfragment)?.setNavigationOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The up arrow delegates to the activity's back handling, so it behaves like
                    // the system back key.
                    activity!!.onBackPressed()
                }
            }
        )
    }
}
