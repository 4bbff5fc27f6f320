// Stand-in for AppIntro 6's AppIntro (Kotlin, as callers name its arguments): pages through the added slides with Skip, Next, Done and dots, built in code.
package com.github.appintro

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

abstract class AppIntro : AppCompatActivity() {

    private val slides = mutableListOf<Fragment>()
    private lateinit var pager: ViewPager
    private lateinit var skipButton: Button
    private lateinit var nextButton: Button
    private lateinit var doneButton: Button
    private lateinit var indicator: TextView
    private var selectedIndicatorColor = Color.DKGRAY
    private var unselectedIndicatorColor = Color.LTGRAY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pager = ViewPager(this)
        pager.id = PAGER_ID
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = slides.size
            override fun getItem(position: Int) = slides[position]
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateBar()
        })
        // The three button labels are fixed strings in this stub, whereas the library takes its
        // button texts from string resources.
        skipButton = barButton("رد شدن") { onSkipPressed(currentSlide()) }
        nextButton = barButton("بعدی") { pager.currentItem = pager.currentItem + 1 }
        doneButton = barButton("پایان") { onDonePressed(currentSlide()) }
        indicator = TextView(this)
        indicator.gravity = Gravity.CENTER

        val bar = LinearLayout(this)
        bar.gravity = Gravity.CENTER_VERTICAL
        bar.addView(skipButton)
        bar.addView(indicator, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(nextButton)
        bar.addView(doneButton)
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.addView(pager, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        root.addView(bar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        setContentView(root)
        updateBar()
    }

    private fun barButton(text: String, onClick: () -> Unit): Button {
        val button = Button(this)
        button.text = text
        button.background = null
        button.setOnClickListener { onClick() }
        return button
    }

    private fun currentSlide(): Fragment? = slides.getOrNull(pager.currentItem)

    private fun updateBar() {
        val last = pager.currentItem >= slides.size - 1
        skipButton.visibility = if (last) View.GONE else View.VISIBLE
        nextButton.visibility = if (last) View.GONE else View.VISIBLE
        doneButton.visibility = if (last) View.VISIBLE else View.GONE
        val dots = SpannableStringBuilder()
        for (i in slides.indices) {
            val start = dots.length
            dots.append(if (i == 0) "●" else " ●")
            val color = if (i == pager.currentItem) selectedIndicatorColor else unselectedIndicatorColor
            dots.setSpan(ForegroundColorSpan(color), start, dots.length, 0)
        }
        indicator.text = dots
    }

    protected fun addSlide(fragment: Fragment) {
        slides.add(fragment)
        pager.adapter?.notifyDataSetChanged()
        updateBar()
    }

    protected fun setIndicatorColor(selectedIndicatorColor: Int, unselectedIndicatorColor: Int) {
        this.selectedIndicatorColor = selectedIndicatorColor
        this.unselectedIndicatorColor = unselectedIndicatorColor
        updateBar()
    }

    /**
     * Colours the text of a plain button here, while the library's next control is an arrow image
     * that this colour tints.
     */
    protected fun setNextArrowColor(color: Int) = nextButton.setTextColor(color)

    protected fun setSkipText(text: CharSequence?) {
        skipButton.text = text
    }

    protected fun setColorSkipButton(color: Int) = skipButton.setTextColor(color)

    protected fun setDoneText(text: CharSequence?) {
        doneButton.text = text
    }

    protected fun setColorDoneText(color: Int) = doneButton.setTextColor(color)

    protected open fun onSkipPressed(currentFragment: Fragment?) {}

    protected open fun onDonePressed(currentFragment: Fragment?) {}

    private companion object {
        const val PAGER_ID = 0x00A1A1
    }
}
