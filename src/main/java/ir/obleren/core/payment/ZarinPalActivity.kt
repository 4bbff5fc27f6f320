/*
 * Base activity that runs a payment page in a WebView and reports the outcome through abstract
 * hooks that subclasses implement. onCreate sets the theme and layout, and a subclass then calls
 * requestPayment. That call builds a query string from createPayment(), loads the server URL, and
 * inspects each navigation. URLs under the response prefix are parsed for a status and a response
 * parameter and routed to the success, cancel or failure hook. Other URLs only update the
 * on-screen address bar, and showLoading toggles an overlay in the same layout.
 */
package ir.obleren.core.payment

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import ir.obleren.R
import java.net.URLDecoder
import java.net.URLEncoder
import org.json.JSONObject

abstract class ZarinPalActivity : Activity() {

    /**
     * Shown in the address bar while the payment server itself is loading, in place of its real
     * URL.
     */
    private val serverProgressAddressBar = "request://process"
    /**
     * Marks a result URL; the path after it, up to any '?', is compared with the three status
     * names below.
     */
    private val responsePoint = "http://response/"
    private val paymentSuccessPoint = "success"
    private val paymentCancelPoint = "cancel"
    private val paymentFailedPoint = "failed"

    abstract fun onSuccessPayment(params: JSONObject)

    /**
     * Called anew at each use in requestPayment, including once per navigation check.
     */
    abstract fun createPayment(): Payment

    abstract fun onPaymentCancel()

    abstract fun onPaymentFailed(exception: Exception)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar)
        //Create Dark Status Bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = Color.parseColor("#455A64")
            }
        }
        // requestPayment and showLoading look up views in this layout, so they depend on it being
        // set first.
        setContentView(R.layout.activity_zarinpal)
    }

    /**
     * Must run after onCreate has set the content view, or the view lookups fail.
     */
    protected fun requestPayment() {

        val wv = findViewById<WebView>(R.id.wv_payment)

        wv.webViewClient = object : WebViewClient() {


            // The loading label is shown when a page starts and hidden again in onPageFinished.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                val tvPaymentLoading = findViewById<TextView>(R.id.tvPaymentLoading)
                tvPaymentLoading.visibility = View.VISIBLE
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith(responsePoint)) {
                    //if success
                    val responseStatus = url.replace(responsePoint, "").split("?")[0]
                    if (responseStatus == paymentSuccessPoint) {
                        if (url.indexOf("?") >= 0)
                            for (param in url.split("?")[1].split("&")) {
                                // Only the parameter named response is used. Its URL-decoded value
                                // must parse as JSON; a parse error or a missing value goes to the
                                // failure hook instead.
                                if (param.split("=")[0] == "response") {
                                    try {
                                        this@ZarinPalActivity.onSuccessPayment(
                                            JSONObject(
                                                URLDecoder.decode(
                                                    param.split(
                                                        "="
                                                    )[1], "UTF-8"
                                                )
                                            )
                                        )
                                    } catch (e: Exception) {
                                        this@ZarinPalActivity.onPaymentFailed(e)
                                    }
                                }
                            }
                    } else if (responseStatus == paymentCancelPoint) {
                        this@ZarinPalActivity.onPaymentCancel()
                    } else if (responseStatus == paymentFailedPoint) {
                        if (url.indexOf("?") >= 0)
                            for (param in url.split("?")[1].split("&")) {
                                if (param.split("=")[0] == "response")
                                    try {
                                        // The raw, still-encoded response value becomes the
                                        // exception message.
                                        this@ZarinPalActivity.onPaymentFailed(Exception(param.split("=")[1]))
                                    } catch (e: Exception) {
                                        this@ZarinPalActivity.onPaymentFailed(e)
                                    }
                            }
                    }
                    // Returning false lets the WebView load the result URL itself, and the address
                    // bar is not updated.
                    return false
                } else if (url.startsWith(createPayment().serverUrl)) {
                    // Navigation within the payment server shows the fixed placeholder rather than
                    // its URL.
                    val address_bar = findViewById<TextView>(R.id.tv_address_bar)
                    address_bar.text = serverProgressAddressBar
                } else {
                    val tmp = url.toLowerCase()
                    if (tmp.startsWith("https")) {
                        // Html.fromHtml with flags exists from API 24; older versions use the
                        // single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            val address_bar = findViewById<TextView>(R.id.tv_address_bar)
                            address_bar.text = Html.fromHtml(
                                String.format(
                                    "%s%s", "<font color='#1B5E20'>https://</font>",
                                    tmp.split("https://")[1]
                                ), Html.FROM_HTML_MODE_LEGACY
                            )
                        } else {
                            val address_bar = findViewById<TextView>(R.id.tv_address_bar)
                            address_bar.text = Html.fromHtml(
                                String.format(
                                    "%s%s", "<font color='#388E3C'>HTTPS://</font>",
                                    tmp.split("https://")[1]
                                )
                            )

                        }
                    } else {
                        val address_bar = findViewById<TextView>(R.id.tv_address_bar)
                        address_bar.text = url
                    }
                }
                // Non-result URLs are loaded explicitly, and returning true stops the WebView from
                // loading them a second time.
                view.loadUrl(url)

                return true

            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val tvPaymentLoading = findViewById<TextView>(R.id.tvPaymentLoading)
                tvPaymentLoading.visibility = View.GONE
            }
        }

        val wbSettings = wv.settings
        wbSettings.javaScriptEnabled = true
        var queries = ""

        // The first entry gets '?' and later ones '&'. Values are URL-encoded and keys are not, so
        // {amount=1000} gives ?amount=1000, with order following HashMap iteration.
        for (query in createPayment().queries) {
            queries +=
                "${
                    if (queries.isEmpty()) {
                        "?"
                    } else {
                        "&"
                    }
                }" + query.key + "=" + URLEncoder.encode("${query.value}", "UTF-8")
        }

        wv.loadUrl("${createPayment().serverUrl}$queries")
        val address_bar = findViewById<TextView>(R.id.tv_address_bar)
        address_bar.text = serverProgressAddressBar

        //Fade out the notice after 3 seconds
        val handler = Handler()
        // After 3000 ms the notice fades out, and fillAfter keeps it invisible once the animation
        // ends.
        handler.postDelayed(object : Runnable {
            override fun run() {
                val fadeOutAnimation = AnimationUtils.loadAnimation(
                    this@ZarinPalActivity, android.R.anim.fade_out
                )

                fadeOutAnimation.fillAfter = true

                findViewById<TextView>(R.id.tvZarinNotice).startAnimation(fadeOutAnimation)
            }
        }, 3000)
    }

    /**
     * Toggles the overlay and sets its text; a null message leaves the text empty.
     */
    protected fun showLoading(showLoading: Boolean, message: String? = null) {

        if (showLoading) {
            findViewById<LinearLayout>(R.id.llZarinPalRefreshLayout).visibility =
                View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.llZarinPalRefreshLayout).visibility =
                View.GONE
        }


        findViewById<TextView>(R.id.tvZarinPalRefreshText).text = message


    }
}
