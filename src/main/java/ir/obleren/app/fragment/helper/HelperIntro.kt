/*
 * Runs a three-slide introduction built from custom layouts and tints the indicators, the next
 * arrow, the skip button and the done text with the primary color. Skip and Done both close the
 * screen. Only Done also sets seenIntro on the SessionManager, so only finishing the slides is
 * recorded.
 */
package ir.obleren.app.fragment.helper

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.appintro.AppIntro
import com.github.appintro.AppIntroCustomLayoutFragment
import ir.obleren.R
import ir.obleren.storage.preference.SessionManager

class HelperIntro : AppIntro() {
    /**
     * Assigned in onCreate from this activity, which must happen before onDonePressed writes
     * seenIntro through it.
     */
    private lateinit var sessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sessionManager= SessionManager(this)

        // Slides are shown in the order they are added.
        addSlide(AppIntroCustomLayoutFragment.newInstance(R.layout.intro_custom_help1))
        addSlide(AppIntroCustomLayoutFragment.newInstance(R.layout.intro_custom_help2))
        addSlide(AppIntroCustomLayoutFragment.newInstance(R.layout.intro_custom_help3))

        // Override bar/separator color.
        setIndicatorColor(
            selectedIndicatorColor = ContextCompat.getColor(
                applicationContext, R.color.colorPrimary
            ),
            unselectedIndicatorColor = ContextCompat.getColor(applicationContext, R.color.colorPrimary )
        )
        setNextArrowColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))

        // Skip/Done button texts and colors.
        setSkipText("بستن آموزش")
        setColorSkipButton(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
        setDoneText("پایان")

        setColorDoneText(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        // Decide what to do when the user clicks on "Skip"
        finish()
    }

    /**
     * Calls super first, then persists the flag before finish, so the write happens even though
     * the activity is closing.
     */
    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        // Decide what to do when the user clicks on "Done"
        sessionManager.seenIntro= true

        finish()


    }
}
