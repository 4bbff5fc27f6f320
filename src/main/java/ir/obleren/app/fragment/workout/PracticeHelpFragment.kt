/*
 * Shows a practice's title, description and help video, or its image when the practice has no help
 * video path. The Practice is serialized into the fragment arguments and is read back on each
 * access. onViewCreated fills in the texts, sets up the toolbar, then wires up the video. Once the
 * video is prepared, playback starts and a repeating timer copies the position into a time label
 * and the seek bar, while isTouchSeek lets a user drag take over the bar. onStop cancels that
 * timer and stops playback.
 */
package ir.obleren.app.fragment.workout

import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import ir.metrix.sdk.Metrix
import ir.obleren.R
import ir.obleren.app.App
import ir.obleren.net.model.Practice
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_practice_help.*

class PracticeHelpFragment() : Fragment() {

    // The practice is read from the arguments rather than kept in a field, so it survives
    // recreation through the no-argument constructor; requireArguments throws if no arguments were
    // set.
    private val practiceData get() = requireArguments().getSerializable("practiceData") as Practice

    constructor(practiceData: Practice) : this() {
        arguments = Bundle().apply { putSerializable("practiceData", practiceData) }
    }

    // Set only once the video is prepared; until then it stays null and onStop's cancel does
    // nothing.
    var countDownTimer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_practice_help, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        initToolbar()
        initVideoView()

        // Logs two analytics events each time the view is created.
        Metrix.getInstance().newEvent("qxfqw")
        Metrix.getInstance().newEvent("hzqtk")
    }

    private fun initToolbar() {
        (activity as AppCompatActivity).setSupportActionBar(toolbarPracticeHelp)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        // Clears the toolbar title, because the practice title has its own text view.
        toolbarPracticeHelp?.title = ""
        toolbarPracticeHelp?.setNavigationOnClickListener { activity!!.onBackPressed() }
    }

    private fun init() {
        textTitlePracticeHelp?.text = practiceData.title
        textDescriptionPracticeHelp?.text = practiceData.description
    }

    private fun initVideoView() {
        // An empty help_url means there is no video; the else branch hides the player and timer
        // views and loads the practice image instead.
        if (practiceData.help_url != "") {
            // The video is streamed through the app's caching proxy, so the VideoView is given the
            // proxy URL, not the direct one.
            val proxy = App.getProxy(context)
            val url = "https://app-server.example/fitness/" + practiceData.help_url
            videoViewPracticeHelp?.setVideoURI(Uri.parse(proxy.getProxyUrl(url)))
            videoViewPracticeHelp?.setOnPreparedListener { player ->
                videoViewPracticeHelp?.start()
                playPracticeHelp?.change(false)

                // Buffering progress only matters for video that is not cached; a cached file
                // shows the secondary bar full at 100.
                if (!proxy.isCached(url))
                    player.setOnBufferingUpdateListener { _, percent ->
                        seekBarPracticeHelp?.secondaryProgress = percent
                    }
                else
                    seekBarPracticeHelp?.secondaryProgress = 100

                textSizeVideoPracticeHelp?.text =
                    milliSecondsToTimer(videoViewPracticeHelp!!.duration.toLong())

                // Seek bar percent per millisecond: for a 50,000 ms video perUnit is 0.002, so
                // position 25,000 ms maps to progress 50.
                val perUnit = 100f / videoViewPracticeHelp!!.duration
                // The current epoch time in milliseconds is used as the countdown length, so in
                // practice the timer never finishes and ticks every 200 ms until onStop cancels
                // it.
                countDownTimer = object : CountDownTimer(Calendar.getInstance().timeInMillis, 200) {
                    override fun onFinish() {
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        textCurrentVideoPracticeHelp?.text =
                            milliSecondsToTimer(videoViewPracticeHelp!!.currentPosition.toLong())
                        // While the user drags the bar, ticks leave the progress alone so they
                        // don't fight the drag.
                        if (!isTouchSeek)
                            seekBarPracticeHelp?.progress =
                                (videoViewPracticeHelp!!.currentPosition * perUnit).toInt()
                    }
                }
                countDownTimer?.start()
            }

            videoViewPracticeHelp?.setOnErrorListener { mediaPlayer, what, extra ->
                Toast.makeText(context, "خطا در دریافت ویدیو از سرور!", Toast.LENGTH_SHORT).show()
                // Returning false marks the error as unhandled, so VideoView goes on with its own
                // error handling after the toast.
                return@setOnErrorListener false
            }

            // Toggles playback; change gets true when the video is paused and false when it plays,
            // as at the other call sites.
            playPracticeHelp?.setOnClickListener {
                if (videoViewPracticeHelp.isPlaying) {
                    videoViewPracticeHelp?.pause()
                    playPracticeHelp?.change(true)
                } else {
                    videoViewPracticeHelp?.start()
                    playPracticeHelp?.change(false)
                }
            }

            // Rewinds to the start and sets the button back to its paused state, so the next tap
            // replays the video.
            videoViewPracticeHelp?.setOnCompletionListener {
                videoViewPracticeHelp?.seekTo(0)
                playPracticeHelp?.change(true)
            }

            seekBarPracticeHelp?.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    isTouchSeek = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    isTouchSeek = false
                }

                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Seeks only during a user drag; progress set by the tick timer also fires
                    // this callback but is ignored.
                    if (isTouchSeek) {
                        // Inverse of perUnit: progress 50 on a 50,000 ms video seeks to 25,000 ms.
                        val position = (videoViewPracticeHelp.duration / 100f * progress).toInt()
                        videoViewPracticeHelp?.seekTo(position)
                    }
                }
            })

        } else {
            videoViewPracticeHelp.visibility = View.GONE
            imageHeaderHelpPractice.visibility = View.VISIBLE
            coordinatorTimerPracticeHelp.visibility = View.GONE
            playPracticeHelp.visibility = View.GONE
            Picasso.get()
                .load("https://app-server.example/fitness/" + practiceData.image)
                .fit()
                .into(imageHeaderHelpPractice)
        }
    }

    var isTouchSeek: Boolean = false
    // Formats time as [h:]m:ss; the hours part appears only when non-zero and minutes are not
    // padded. For example, 65,000 ms gives 1:05 and 3,725,000 ms gives 1:2:05.
    fun milliSecondsToTimer(milliseconds: Long): String {
        var finalTimerString = ""
        var secondsString = ""
        var minuteString: String
        var hoursString: String
        val hours = (milliseconds / (1000 * 60 * 60)).toInt()
        val minutes = (milliseconds % (1000 * 60 * 60)).toInt() / (1000 * 60)
        val seconds = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
        if (hours > 0) {
            hoursString = "$hours:"
        } else {
            hoursString = ""
        }
        if (seconds < 10) {
            secondsString = "0$seconds"
        } else {
            secondsString = "$seconds"
        }
        minuteString = "$minutes:"
        finalTimerString = hoursString + minuteString + secondsString
        return finalTimerString

    }

    // Cancels the tick timer before stopping playback, because each tick reads the VideoView's
    // position.
    override fun onStop() {
        countDownTimer?.cancel()
        videoViewPracticeHelp?.stopPlayback()
        super.onStop()
    }
}
