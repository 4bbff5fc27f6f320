/*
 * Shows the workout packages fetched for the current user and opens a purchase page for one
 * through an ACTION_VIEW intent. onViewCreated reads the user data, prepares the RecyclerView and
 * shared list, starts the request and sets up the toolbar. The request appends the returned
 * packages to the companion list and passes that list to the adapter. A tap on an item's button
 * reads the same list by position to build the URI. Failed calls and unsuccessful responses show a
 * retry view whose click repeats the request.
 */
package ir.obleren.app.fragment

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import ir.metrix.sdk.Metrix
import ir.obleren.R
import ir.obleren.app.adapters.PurchaseWorkoutAdapter
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.PurchaseModel
import ir.obleren.storage.preference.UserInformation

import kotlinx.android.synthetic.main.fragment_purchase_workout.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class PurchaseWorkoutFragment : Fragment() {

    private lateinit var adapter: PurchaseWorkoutAdapter
    private lateinit var userInformation: UserInformation

    companion object {
        /**
         * Shared by every instance of this fragment and replaced with an empty list each time
         * setupRecyclerView runs. It must hold the same items, in the same order, as the adapter
         * so that click positions index it correctly.
         */
        lateinit var list: MutableList<PurchaseModel>
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_purchase_workout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set first because the click handler and the request both read the username from it.
        userInformation= UserInformation(activity)

        // Must run before getpackageInformation, which appends to list and calls the adapter; both
        // are lateinit and are assigned here.
        setupRecyclerView()
        getpackageInformation()
        toolBar()
        Metrix.getInstance().newEvent("alzjt")
    }

    private fun setupRecyclerView(){
        adapter = PurchaseWorkoutAdapter()
        list = ArrayList()
        rv_pWorkout?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rv_pWorkout?.adapter = adapter
        adapter.addChildClickViewIds(R.id.btn_purchaseWorkoutAdapter)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {

                R.id.btn_purchaseWorkoutAdapter -> {
                    Metrix.getInstance().newEvent("fcnth")
                    // Position comes from the adapter, so this relies on list being the data that
                    // was handed to setNewData.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://coachapp.example/fitness/purchase_workout_video.php?mobile=" + userInformation.keyUsername + "&packId=" + list[position].id + "&coach_id=" + userInformation.keyExerciseId)))
                }
            }
        }
    }

    fun getpackageInformation() {

        fl_purchaseWorkoutFragment_loading?.visibility = View.VISIBLE

        // The callback checks each view with a safe call, so a response that arrives after the
        // view is gone does not touch missing views.
        ApiClient.getApiClientNews().create(Services::class.java).workoutPackages(userInformation.keyUsername).enqueue(object : Callback<ArrayList<PurchaseModel>> {
            override fun onFailure(call: Call<ArrayList<PurchaseModel>>, t: Throwable) {
                fl_purchaseWorkoutFragment_loading?.visibility = View.GONE
                fl_purchaseWorkoutFragment_try_connection?.visibility = View.VISIBLE
                fl_purchaseWorkoutFragment_try_connection?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Shows the loading view again. The retry view stays visible until a
                        // successful response hides it.
                        getpackageInformation()
                    }
                })
            }

            override fun onResponse(call: Call<ArrayList<PurchaseModel>>, response: Response<ArrayList<PurchaseModel>>) {

                if (response.isSuccessful) {
                    fl_purchaseWorkoutFragment_loading?.visibility = View.GONE
                    fl_purchaseWorkoutFragment_try_connection?.visibility = View.GONE
                    // A successful response with a null body hides the loading view but leaves the
                    // list unchanged.
                    response.body()?.let {
                        list.addAll(it)
                        adapter.setNewData(list)
                    }
                } else {
                    // Routes unsuccessful HTTP codes, such as 500, through the same retry path as
                    // network errors.
                    onFailure(call, HttpException(response))
                }
            }
        })
    }

    /**
     * The cast throws ClassCastException if the host activity is not an AppCompatActivity.
     */
    fun toolBar(){
        (activity as AppCompatActivity).setSupportActionBar(toolbar_purchaseWorkoutFragment)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar_purchaseWorkoutFragment?.title = "فعال سازی دوره"
        toolbar_purchaseWorkoutFragment?.setTitleTextColor(Color.parseColor("#000000"))
        toolbar_purchaseWorkoutFragment?.setNavigationOnClickListener {
            activity?.onBackPressed() ?: throw NullPointerException()
        }
    }
}
