/*
 * Shows the end-of-course screen, with a toolbar whose back arrow returns to the previous screen
 * and a row that opens an Instagram profile. onViewCreated wires up both, and it must run after
 * onCreateView because each step looks its views up through requireView.
 */
package ir.obleren.app.fragment.workout

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import ir.obleren.R

class WinnerFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_winner, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar()
        openInstagram()
    }
    /**
     * Tries the Instagram app first by pinning the intent to its package. If no activity there can
     * handle it, the same address is opened without a package, so any app that handles the link
     * can show it.
     */
    fun gotoinstagram() {
        val uri: Uri = Uri.parse("http://instagram.com/sample.fitness.coach")
        val instagramIntent = Intent(Intent.ACTION_VIEW, uri)
        instagramIntent.setPackage("com.instagram.android")
        try {
            startActivity(instagramIntent)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/sample.fitness.coach")
                )
            )
        }
    }
    private fun openInstagram(){
        requireView().findViewById<LinearLayout>(R.id.ll_fragment_winner_instagram).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                gotoinstagram()
            }

        })
    }
    /**
     * The view with id ll_fragmentWinner becomes the support action bar, so in the layout it must
     * be a Toolbar; the Toolbar lookups below rely on that.
     */
    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.ll_fragmentWinner))
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        requireView().findViewById<Toolbar>(R.id.ll_fragmentWinner)
            ?.setTitle("پایان دوره")
        requireView().findViewById<Toolbar>(R.id.ll_fragmentWinner)
            ?.setTitleTextColor(Color.parseColor("#000000"))
        requireView().findViewById<Toolbar>(R.id.ll_fragmentWinner)?.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Back from the toolbar arrow acts like the system Back button, returning to
                // whatever screen is under this one.
                activity!!.onBackPressed()
            }

        })
    }

}
