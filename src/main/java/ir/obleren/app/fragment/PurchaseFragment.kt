/*
 * Fetches the diet packages for the saved username, lists them in a RecyclerView and opens
 * PaymentActivity with the tapped package's id. onViewCreated creates the adapter and the shared
 * companion list before the request, because the Retrofit callback appends to that list and hands
 * it to the adapter. A failed request swaps the loading frame for a retry frame that sends the
 * request again. A RESULT_OK from the payment empties the back stack and puts DietFragment in the
 * container.
 */
package ir.obleren.app.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager

import ir.obleren.R
import ir.obleren.app.activities.PaymentActivity
import ir.obleren.app.adapters.PurchaseAdapter
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.PurchaseModel
import ir.obleren.storage.preference.UserInformation

import kotlinx.android.synthetic.main.fragment_purchase.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Diet packages. A tapped package goes to the diet payment, which also sends the request that the
 * steps saved; a paid request then shows DietFragment.
 */
class PurchaseFragment : Fragment() {

    private lateinit var adapter: PurchaseAdapter
    private lateinit var userInformation: UserInformation
    /**
     * Request code that ties the payment launch in the click handler to the check in
     * onActivityResult.
     */
    private val REQUEST_PAYMENT = 300

    companion object {
        /**
         * Shared by every instance of this fragment. PurchaseAdapter reads its first item as the
         * base plan, and the click handler indexes it by adapter position.
         */
        lateinit var list: MutableList<PurchaseModel>
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_purchase, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before the click handler or the request reads keyUsername.
        userInformation = UserInformation(activity)

        // setupRecyclerView must come first: it creates the adapter and the empty list that the
        // request's callback fills.
        setupRecyclerView()
        getpackageInformation()
        toolBar()
    }

    private fun setupRecyclerView() {
        adapter = PurchaseAdapter()
        // Replaces the shared list with an empty one, so packages from an earlier view are not
        // kept when this view's response appends.
        list = ArrayList()
        rv_purchaseFragment?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rv_purchaseFragment?.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(activity, PaymentActivity::class.java)
            intent.putExtra(PaymentActivity.EXTRA_KEY_USERNAME, userInformation.keyUsername)
            // position indexes list, the same object passed to the adapter in setNewData, so the
            // tapped row and the package match.
            intent.putExtra(PaymentActivity.EXTRA_KEY_PACK_ID, list[position].id.toString())
            startActivityForResult(intent, REQUEST_PAYMENT)
        }
    }

    fun getpackageInformation() {

        fl_purchaseFragment_loading?.visibility = View.VISIBLE

        ApiClient.getApiClientNews().create(Services::class.java).requestPackages(userInformation.keyUsername).enqueue(object : Callback<List<PurchaseModel>> {
            override fun onFailure(call: Call<List<PurchaseModel>>, t: Throwable) {
                fl_purchaseFragment_loading?.visibility = View.GONE
                fl_purchaseFragment_try_connection?.visibility = View.VISIBLE
                fl_purchaseFragment_try_connection?.setOnClickListener {
                    // A retry shows the loading frame again; the retry frame stays visible until a
                    // successful response hides it.
                    getpackageInformation()
                }
            }

            override fun onResponse(call: Call<List<PurchaseModel>>, response: Response<List<PurchaseModel>>) {

                if (response.isSuccessful) {
                    fl_purchaseFragment_loading?.visibility = View.GONE
                    fl_purchaseFragment_try_connection?.visibility = View.GONE
                    // A null body adds nothing; otherwise the packages are appended and the whole
                    // list is handed to the adapter.
                    response.body()?.let {
                        list.addAll(it)
                        adapter.setNewData(list)
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // As after a web payment (MainActivity's return-pay-diet), Back does not return to the
        // request steps.
        if (requestCode == REQUEST_PAYMENT && resultCode == Activity.RESULT_OK) {
            activity?.supportFragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            // The queued pop runs before this commit, so DietFragment becomes the only entry on
            // the back stack.
            activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.fragment_container_mainActivity, DietFragment())?.addToBackStack(null)?.commit()
        }
    }

    /**
     * Needs an AppCompatActivity host, since the casts throw otherwise; the fragment's toolbar
     * becomes the action bar with an up arrow.
     */
    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(toolbar_purchaseFragment)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar_purchaseFragment?.title = "خرید رژیم غذایی"
        toolbar_purchaseFragment?.setTitleTextColor(Color.parseColor("#000000"))
        toolbar_purchaseFragment?.setNavigationOnClickListener {
            // onBackPressed returns Unit, so the elvis throws only when the fragment has no
            // activity.
            activity?.onBackPressed() ?: throw NullPointerException()
        }
    }
}
