/*
 * Counts down the current day's rest time on a circular progress bar, then opens the practice
 * screen. onViewCreated sets the bar's maximum in milliseconds and starts a timer that ticks every
 * 50 ms; both the timer finishing and the skip button call nextPractice.
 */
package ir.obleren.app.fragment.workout

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.app.adprogressbarlib.AdCircleProgress

import ir.obleren.R

import kotlin.math.roundToInt

class PracticeRestTimeFragment : Fragment() {

	lateinit var countDownTimer: CountDownTimer
	/**
	 * Read at construction, so DaysFragment.list must be non-null and currentIndex in range before
	 * this fragment is created.
	 */
	val secondRest = DaysFragment.list!![DaysFragment.currentIndex].second_rest_time

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_practice_rest_time, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		requireView().findViewById<AdCircleProgress>(R.id.progressPracticeRestTime)?.max = secondRest * 1000

		countDownTimer = object : CountDownTimer(secondRest * 1000L, 50) {
			override fun onTick(millisUntilFinished: Long) {
				// Rounds to the nearest second, so 2400 ms left shows 2.
				requireView().findViewById<AdCircleProgress>(R.id.progressPracticeRestTime)?.text = (millisUntilFinished / 1000f).roundToInt().toString()
				// Shows elapsed milliseconds: a 10 s rest with 4000 ms left gives 6000 of 10000.
				requireView().findViewById<AdCircleProgress>(R.id.progressPracticeRestTime)?.progress = (secondRest * 1000f) - millisUntilFinished
			}
			override fun onFinish() {
				nextPractice()
			}
		}.start()

		requireView().findViewById<TextView>(R.id.buttonSkipPracticeRestTime)?.setOnClickListener {
			nextPractice()
		}
	}

	// Leaves the rest screen and shows the next practice
	private fun nextPractice(){
		// Drops the restTimePractice back stack entry and anything above it before the practice
		// screen is added.
		fragmentManager?.popBackStack("restTimePractice", FragmentManager.POP_BACK_STACK_INCLUSIVE)
		activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.fragment_container_mainActivity, ShowPracticeFragment())?.addToBackStack("practiceShow")?.commit()
	}

	override fun onDestroy() {
		// Cancels the timer so its callbacks stop after destruction.
		countDownTimer.cancel()
		super.onDestroy()
	}
}
