/*
 * Shows a list of comments. On creation the activity attaches a CommentAdapter to rv_comments and
 * asks the Services API for the page stored in paginate. The reply arrives later through a
 * Retrofit callback and is appended to the adapter's list. Failed calls and unsuccessful responses
 * are only logged.
 */
package ir.obleren.app.activities

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import ir.obleren.R
import ir.obleren.app.adapters.CommentAdapter
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.CommentsResponse
import ir.obleren.net.model.Paginate
import kotlinx.android.synthetic.main.activity_comments.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Comments : AppCompatActivity() {

    private val commentAdapter = CommentAdapter()
    //STORE COMMENTS PAGES
    private var paginate: Paginate = Paginate().apply {
        currentPage = 1
        nextPage = 1
        lastPage = 1
        previousPage = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments)
        rv_comments.layoutManager = LinearLayoutManager(this)
        rv_comments.adapter = commentAdapter
        requestComments()
    }

    private fun requestComments() {
        val services = ApiClient.getApiClientNews().create(Services::class.java)
        // On Android, Retrofit runs enqueue off the main thread and delivers onFailure or
        // onResponse back on it, so the adapter can be changed inside the callback.
        services.getComments(paginate.nextPage).enqueue(object : Callback<CommentsResponse> {
            override fun onFailure(call: Call<CommentsResponse>, t: Throwable) {
                Log.i("console.logs", "Error msg: ${t.message}")
            }

            override fun onResponse(
                call: Call<CommentsResponse>,
                response: Response<CommentsResponse>
            ) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        // addAll appends to the current list instead of replacing it, and
                        // notifyDataSetChanged then rebinds every visible row.
                        commentAdapter.comments.addAll(it.comments)
                        commentAdapter.notifyDataSetChanged()
                    }
                } else
                    Log.i("console.logs", "response is not successfully")
            }
        })
    }
}
