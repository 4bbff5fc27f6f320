/*
 * Shows one image from the server full-screen in a PhotoView, with a toolbar whose navigation icon
 * goes back. The image path is held in the fragment's arguments, read through the profile
 * property, and appended to a fixed server path when the view is created.
 */
package ir.obleren.app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.github.chrisbanes.photoview.PhotoView
import com.squareup.picasso.Picasso
import ir.obleren.R

class LargPictureFragment() : Fragment() {

    // Kept in the arguments, so that the fragment is made again after a rotation or a restore.
    val profile: String get() = requireArguments().getString("profile")!!

    /**
     * Only stores the path in arguments; reading profile throws if this constructor was not used
     * and no "profile" key was set.
     */
    constructor(profile: String) : this() {
        arguments = Bundle().apply { putString("profile", profile) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_larg_picture, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolBar()

        // Picasso loads asynchronously and no placeholder is set, so the PhotoView stays empty
        // until the download finishes.
        Picasso.get().load("https://app-server.example/fitness/" + profile).into(requireView().findViewById<PhotoView>(R.id.iv_largeFragment))
    }

    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar_largePictureFragment))
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        // Hands Back to the activity; the !! throws if the fragment has been detached.
        requireView().findViewById<Toolbar>(R.id.toolbar_largePictureFragment)
            ?.setNavigationOnClickListener { activity!!.onBackPressed() }
    }
}
