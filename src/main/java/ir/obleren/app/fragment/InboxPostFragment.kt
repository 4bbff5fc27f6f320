/*
 * Shows one inbox post's title, description, date and optional cover image, and reports to the
 * server that the user viewed the post. The secondary constructor packs the values into the
 * arguments Bundle, and each property reads them back from it. Because of this, an instance the
 * framework re-creates through the no-argument constructor still has its data. onViewCreated sets
 * up the toolbar, sends the view report, then fills the views.
 */
package ir.obleren.app.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import ir.obleren.R
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.Visit
import ir.obleren.storage.preference.UserInformation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InboxPostFragment() : Fragment() {
    /**
     * Each getter reads the Bundle on every access. requireArguments throws if no arguments were
     * set, the !! on the string keys throws if a key is missing, and getInt gives 0 for a missing
     * postid.
     */
    val postid get() = requireArguments().getInt("postid")
    val title: String get() = requireArguments().getString("title")!!
    val description: String get() = requireArguments().getString("description")!!
    val image: String get() = requireArguments().getString("image")!!
    val date: String get() = requireArguments().getString("date")!!
    /**
     * The constructor callers use. It only builds the Bundle, so the fragment keeps no state
     * outside its arguments.
     */
    constructor(postid : Int, title: String, description: String, image: String, date: String) : this() {
        arguments = Bundle().apply {
            putInt("postid", postid); putString("title", title); putString("description", description)
            putString("image", image); putString("date", date)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_inbox_post, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar()
        // Fire-and-forget: the screen is filled without waiting for this request.
        setVisit()

        requireView().findViewById<TextView>(R.id.tv_inboxPostFragment_title)?.text =
            title
        requireView().findViewById<TextView>(R.id.tv_inboxPostFragment_desc)?.text =
            description
        requireView().findViewById<TextView>(R.id.tv_inboxPostFragment_lastSeen)?.text =
            date


        // An empty image name hides the cover view instead of loading it. Otherwise the
        // primary-light colour shows until Picasso finishes loading the image.
        if (image.length > 0) {
            Picasso.get()
                .load("https://app-server.example/fitness/" + image)
                .placeholder(R.color.colorPrimaryLight)
                .into(requireView().findViewById<RoundedImageView>(R.id.iv_inboxPostFragment_cover))
        } else {
            requireView().findViewById<RoundedImageView>(R.id.iv_inboxPostFragment_cover)?.visibility =
                View.GONE
        }
    }

    /**
     * Sends a "visitinsert" request with the stored username and postid. Both callbacks are empty,
     * so neither success nor failure changes the screen.
     */
    private fun setVisit() {
        // Relies on the fragment being attached; it is called from onViewCreated, where activity
        // is set.
        val userInformation = UserInformation(activity as Context)

        val request =
            ApiClient.getApiClientNews().create(Services::class.java)
        request.visitSet(
            "visitinsert",
            userInformation.keyUsername,
            postid
        ).enqueue(object : Callback<Visit> {
            override fun onFailure(call: Call<Visit>, t: Throwable) {
            }

            override fun onResponse(
                call: Call<Visit>,
                response: Response<Visit>
            ) {
            }
        })
    }

    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.ll_toolbar_inboxPostFragment))
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        requireView().findViewById<Toolbar>(R.id.ll_toolbar_inboxPostFragment)?.setTitle("پیام ها")
        requireView().findViewById<Toolbar>(R.id.ll_toolbar_inboxPostFragment)
            ?.setTitleTextColor(Color.parseColor("#000000"))
        requireView().findViewById<Toolbar>(R.id.ll_toolbar_inboxPostFragment)
            ?.setNavigationOnClickListener {
                // Throws if the fragment is no longer attached when the icon is tapped. Otherwise
                // it lets the activity pop the back stack.
                activity!!.onBackPressed()
            }

    }
}
