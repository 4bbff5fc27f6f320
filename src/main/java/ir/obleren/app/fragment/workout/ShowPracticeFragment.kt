/*
 * Shows one exercise of a day's workout, taken from the shared DaysFragment list at its shared
 * currentIndex, with a looping video, a row of progress bars, and either a countdown ring for
 * timed items or a sets-by-reps label for counted ones. onViewCreated fills the views in order
 * (toolbar, text, video, steps), then wires the finish button and the help button. The finish
 * button starts a countdown, and its end or a second press calls nextPractice. nextPractice
 * reports the item to the server and, depending on the reply code, advances
 * DaysFragment.currentIndex and opens the rest screen or closes the workout back stack.
 * isSendToServer keeps a second report from starting while one is pending.
 */
package ir.obleren.app.fragment.workout

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.app.adprogressbarlib.AdCircleProgress

import ir.obleren.R
import ir.obleren.app.App
import ir.obleren.app.activities.MainActivity
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.storage.preference.UserInformation

import kotlin.math.roundToInt

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShowPracticeFragment : Fragment() {

    /**
     * Read once when the fragment object is built, so DaysFragment.list must be non-null and
     * currentIndex in range before construction, or this throws; later changes to currentIndex do
     * not change this item.
     */
    val currentItem = DaysFragment.list!![DaysFragment.currentIndex]
    /**
     * True while the button still means "start"; setImagePlayToEnd makes it false, after which a
     * press ends the exercise, and counted items get false at once through initData.
     */
    var isPlayView=true
    /**
     * Kept so a second press or onDestroy can cancel the timer before its onFinish reports the
     * item.
     */
    var countDownTime: CountDownTimer? = null

    private var isSendToServer=false

    lateinit var userInformation:UserInformation
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        activity?.supportFragmentManager?.beginTransaction()?.show(this)?.commit()
        return inflater.inflate(R.layout.fragment_show_practice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be set before nextPractice reads keyUsername from it.
        userInformation=UserInformation(context)

        // These run here rather than in onCreateView because each reads the inflated view through
        // view or requireView.
        initToolbar()
        initData()
        initVideoView()
        setStep()

        view.findViewById<AppCompatImageView>(R.id.start_end_show_practice)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (isPlayView){
                    setImagePlayToEnd()
                    // Length is the sum of both second fields in milliseconds, e.g. 30 and 15 give
                    // 45000, which also becomes the ring's max.
                    val  millisInFuture = (currentItem.second+currentItem.second_2)*1000L
                    view.findViewById<AdCircleProgress>(R.id.progressTimeShowPractice)?.max=millisInFuture.toInt()
                    // Ticks every 50 ms; progress is elapsed time, so the ring fills from 0 to
                    // max, while the label shows what remains, e.g. 44950 ms left reads 0:44
                    // before digit replacement.
                    countDownTime=object :CountDownTimer(millisInFuture,50){
                        override fun onTick(millisUntilFinished: Long) {
                            view.findViewById<AdCircleProgress>(R.id.progressTimeShowPractice)?.progress=(millisInFuture-millisUntilFinished).toFloat()
                            view.findViewById<AdCircleProgress>(R.id.progressTimeShowPractice)?.setText(MainActivity.replaceArabicNumbers(milliSecondsToTimer(millisUntilFinished)))

                        }

                        override fun onFinish() {
                            // Running out of time reports the item just as a finish press does.
                            nextPractice()
                        }


                    }
                    countDownTime?.start()

                }else{
                    // Cancelling first stops onFinish from starting a second report for the same
                    // item.
                    countDownTime?.cancel()
                    nextPractice()
                }
            }

        })

        view.findViewById<AppCompatImageView>(R.id.imageOpenHelpShowPractice)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The help screen is added on top and this fragment only hidden, not removed, so
                // its timer and video keep their state; the back stack entry returns here on back.
                activity?.supportFragmentManager?.beginTransaction()?.add(R.id.fragment_container_mainActivity,PracticeHelpFragment(currentItem))?.addToBackStack(null)?.hide(this@ShowPracticeFragment)?.commit()
            }

        })

    }

    fun isSendToServer()=isSendToServer
    fun setSendToServer(isSend:Boolean){
        isSendToServer=isSend
    }

    /**
     * Casts the host to AppCompatActivity, which throws for any other host, and needs the view to
     * exist; the toolbar gets an empty title and its up arrow acts like back.
     */
    private fun initToolbar() {
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbarShowPractice))
        (activity as AppCompatActivity).getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).getSupportActionBar()?.setDisplayShowHomeEnabled(true)
        view?.findViewById<Toolbar>(R.id.toolbarShowPractice)?.title = ""
        view?.findViewById<Toolbar>(R.id.toolbarShowPractice)
            ?.setNavigationOnClickListener { activity!!.onBackPressed() }

    }

    /**
     * Adds one bar per list item, each zero width with weight 1 so all share the row equally, 6dp
     * tall with a 1dp left margin. Bars before the current item are drawn on, e.g. with 5 items
     * and the current one at index 2, bars 0 and 1 are on and 2 to 4 off. indexOf uses equality,
     * so with equal duplicates the first match decides.
     */
    private fun setStep() {
        for (i in 0..DaysFragment.list!!.size-1){
            val imageView=ImageView(context)
            imageView.layoutParams=LinearLayout.LayoutParams(0, (6 * resources.displayMetrics.density).roundToInt(),1f).also {
                it.leftMargin=(1 * resources.displayMetrics.density).roundToInt()
            }
            if (DaysFragment.list!!.indexOf(currentItem)>i){
                imageView.setImageResource(R.drawable.step_show_practice_on)
            }else{
                imageView.setImageResource(R.drawable.step_show_practice_off)
            }
            requireView().findViewById<LinearLayout>(R.id.linearStepShowPractice)?.addView(imageView)
        }
    }

    private fun initVideoView(){
        // The item's video_url goes through the proxy from App, and the VideoView plays the
        // proxy's URL instead of the remote one.
        val proxy = App.getProxy(context)
        val url="https://videos.example/fitness/"+currentItem.video_url
        val proxyUrl: String = proxy.getProxyUrl(url)
        view?.findViewById<VideoView>(R.id.videoViewShowPractice)?.setVideoURI(Uri.parse(proxyUrl))
        view?.findViewById<VideoView>(R.id.videoViewShowPractice)?.setOnPreparedListener(object :MediaPlayer.OnPreparedListener{
            // Playback starts as soon as the video is prepared, with no user action.
            override fun onPrepared(player: MediaPlayer?) {
                view?.findViewById<VideoView>(R.id.videoViewShowPractice)?.start()
            }
        })
        requireView().findViewById<VideoView>(R.id.videoViewShowPractice).setOnErrorListener(object :MediaPlayer.OnErrorListener{
            override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
                Toast.makeText(context, "خطا در دریافت ویدیو از سرور!", Toast.LENGTH_SHORT).show()
                // Returning false leaves the error unhandled, so VideoView's own error handling
                // also runs after the toast.
                return false
            }
        })
        view?.findViewById<VideoView>(R.id.videoViewShowPractice)?.setOnCompletionListener(object :MediaPlayer.OnCompletionListener{
            override fun onCompletion(player: MediaPlayer?) {
                // Seeking to the start on completion makes the video loop.
                view?.findViewById<VideoView>(R.id.videoViewShowPractice)?.seekTo(0)
                view?.findViewById<VideoView>(R.id.videoViewShowPractice)?.start()
            }

        })
    }

    /**
     * The flag stays true while the request is pending, and a call meanwhile sends nothing. It is
     * cleared on any response or failure. A non-successful HTTP response shows no message and
     * changes no state.
     */
    internal fun nextPractice(){
        if (isSendToServer) return
        setSendToServer(true)
        // Sends the username, this item's id and DaysFragment.dayId; the reply body is an Int code
        // that picks what happens next.
        ApiClient.getApiClientNews().create(Services::class.java)
            .readPractice(userInformation.keyUsername,currentItem.id,DaysFragment.dayId).enqueue(object :
                Callback<Int> {
                override fun onFailure(call: Call<Int>, t: Throwable) {
                    // The reply can arrive after the fragment has left its activity; then context
                    // is null and nothing changes, the in-flight flag included.
                    if (context == null) return
                    setSendToServer(false)
                    Toast.makeText(
                        context,
                        "خطا در اتصال به سرور! لطفا مجددا تلاش کنید",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    Log.e("LOG_F", "$t")
                }

                override fun onResponse(
                    call: Call<Int>,
                    response: Response<Int>
                ) {
                    if (context == null) return
                    setSendToServer(false)
                    if (response.isSuccessful){
                       // Code 1 marks the item done and moves to the next. Going past the end
                       // wraps the index to 0 and closes the workout, e.g. with 4 items index 3
                       // becomes 4, which is at least 4, so it resets.
                       if (response.body()==1){
                           DaysFragment.list!![DaysFragment.currentIndex].current=1
                           DaysFragment.currentIndex+=1
                           if (DaysFragment.currentIndex>=DaysFragment.list!!.size){
                               DaysFragment.currentIndex=0
                               fragmentManager?.popBackStack("practiceShow",FragmentManager.POP_BACK_STACK_INCLUSIVE)
                                Toast.makeText(
                                    context,
                                    "روز با موفقیت به اتمام رسید",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()

                           }else{
                               // Otherwise the practiceShow entry is popped and the rest screen
                               // takes the container under the name restTimePractice.
                               fragmentManager?.popBackStack("practiceShow",FragmentManager.POP_BACK_STACK_INCLUSIVE)
                               activity?.supportFragmentManager?.beginTransaction()
                                   ?.replace(R.id.fragment_container_mainActivity,PracticeRestTimeFragment())
                                   ?.addToBackStack("restTimePractice")?.commit()
                           }
                       }else if (response.body()==2){
                           // Code 2 ends the day at once, whatever the index, without setting
                           // current on this item.
                           DaysFragment.currentIndex=0
                           fragmentManager?.popBackStack("practiceShow",FragmentManager.POP_BACK_STACK_INCLUSIVE)
                           Toast.makeText(
                               context,
                               "روز با موفقیت به اتمام رسید",
                               Toast.LENGTH_SHORT
                           )
                               .show()
                       }
                       else{
                           // Any other code, null body included, shows the connection error toast.
                           Toast.makeText(
                               context,
                               "خطا در اتصال به سرور! لطفا مجددا تلاش کنید",
                               Toast.LENGTH_SHORT
                           )
                               .show()
                       }
                    }
                }


            })

    }

    private fun initData(){
        view?.findViewById<TextView>(R.id.textTitleShowPractice)?.text=currentItem.title
        // Only second decides the mode: a non-zero value is timed and the ring is preset to the
        // full length, e.g. 20 and 10 show 0:30; a zero second is counted even if second_2 is not.
        if (currentItem.second!=0){
            requireView().findViewById<LinearLayout>(R.id.linearSecondShowPractice)?.visibility=View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.linearSetShowPractice)?.visibility=View.GONE
            view?.findViewById<AdCircleProgress>(R.id.progressTimeShowPractice)?.setText(MainActivity.replaceArabicNumbers(milliSecondsToTimer((currentItem.second_2+currentItem.second)*1000L)))
        }else{
            requireView().findViewById<LinearLayout>(R.id.linearSecondShowPractice)?.visibility=View.GONE
            requireView().findViewById<LinearLayout>(R.id.linearSetShowPractice)?.visibility=View.VISIBLE
            if (currentItem.move_2_number==0){
                // e.g. 3 sets of 12 reads 3X12.
                view?.findViewById<TextView>(R.id.textNumberSetShowPractice)?.text=MainActivity.replaceArabicNumbers("${currentItem.set_number}X${currentItem.move_number}")
            }else{
                // A second move count is shown in brackets first, e.g. 10 and 12 over 3 sets read
                // (10, 12)3X.
                view?.findViewById<TextView>(R.id.textNumberSetShowPractice)?.text=MainActivity.replaceArabicNumbers("(${currentItem.move_2_number}, ${currentItem.move_number})${currentItem.set_number}X")
            }
            // Counted items have no timer, so the button means finish from the start.
            setImagePlayToEnd()

        }
    }

    /**
     * Switches the button to the success icon with no tint and clears isPlayView, so the next
     * press ends the item.
     */
    internal fun setImagePlayToEnd(){
        view?.findViewById<AppCompatImageView>(R.id.start_end_show_practice)?.setImageResource(R.drawable.ic_success)
        view?.findViewById<AppCompatImageView>(R.id.start_end_show_practice)?.setColorFilter(null)
        isPlayView=false
    }

     /**
      * Hours appear only when non-zero, minutes are not padded and seconds are padded to two
      * digits. E.g. 3725000 ms gives 1 hour, a remainder of 125000, 2 minutes and 5 seconds, so
      * 1:2:05; 45000 gives 0:45. The remainder is below 3600000, so the Int conversions cannot
      * overflow.
      */
     internal fun milliSecondsToTimer(milliseconds:Long):String{
        var hourString = ""
        var secondString = ""
        val hours = (milliseconds / (1000 * 60 * 60)).toInt()
        val minutes = (milliseconds % (1000 * 60 * 60)).toInt() / (1000 * 60)
        val seconds = (milliseconds % (1000 * 60 * 60)).toInt() % (1000 * 60) / 1000

        if(hours>0)
            hourString = "$hours:"

        secondString = if(seconds<10)
            "0$seconds"
        else
            "$seconds"

        Log.i("LOG_F", "$minutes")
        // Return timer string
        return "$hourString$minutes:$secondString"
    }

    override fun onDestroy() {
        // Cancelling keeps a pending countdown from calling nextPractice after the fragment is
        // destroyed.
        countDownTime?.cancel()
        view?.findViewById<VideoView>(R.id.videoViewShowPractice)?.stopPlayback()
        super.onDestroy()
    }


}
