/*
 * Shows onboarding pages in a ViewPager and records a boolean preference when get started is
 * pressed. onCreate checks that preference before inflating any layout and, when it is set, hands
 * over to MainActivity. IntroViewPagerAdapter builds one page view per ScreenItem. A page-change
 * listener swaps the next and get-started buttons depending on whether the last page is selected.
 */
package ro.elvivio.tractariauto

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * The onboarding pages, shown until "get started" is pressed once; later starts go straight on
 * to MainActivity.
 */
class IntroActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returns before setContentView, so a returning user never sees the intro layout.
        if (restorePrefData()) {
            openMainActivity()
            return
        }
        setContentView(R.layout.activity_intro)

        val screens = listOf(
            ScreenItem(getString(R.string.intro_title1), getString(R.string.intro_description1), R.drawable.intro_img1),
            ScreenItem(getString(R.string.intro_title2), getString(R.string.intro_description2), R.drawable.intro_img2),
            ScreenItem(getString(R.string.intro_title3), getString(R.string.intro_description3), R.drawable.intro_img3)
        )
        val viewPager = findViewById<ViewPager>(R.id.viewPager_intro)
        val nextButton = findViewById<Button>(R.id.btn_intro_next)
        val getStartedButton = findViewById<Button>(R.id.btn_intro_getStarted)
        viewPager.adapter = IntroViewPagerAdapter(screens)

        // The last page trades the next button for the get-started one.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // With three screens the last index is 2, so only page 2 shows the get-started
                // button.
                val lastPage = position == screens.size - 1
                nextButton.visibility = if (lastPage) View.GONE else View.VISIBLE
                getStartedButton.visibility = if (lastPage) View.VISIBLE else View.GONE
            }
        })
        nextButton.setOnClickListener {
            // Moves one page forward; the page listener then updates the buttons.
            viewPager.currentItem = viewPager.currentItem + 1
        }
        getStartedButton.setOnClickListener {
            // Saved before leaving so the next start skips the intro.
            savePrefData()
            openMainActivity()
        }
    }

    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish takes the intro off the back stack, so back does not return to it.
        finish()
    }

    private fun restorePrefData(): Boolean {
        return getSharedPreferences(Constants.PREFERANCES_NAME, Context.MODE_PRIVATE)
            .getBoolean(Constants.PREFERENCES_INTRO_OPENED, false)
    }

    private fun savePrefData() {
        getSharedPreferences(Constants.PREFERANCES_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(Constants.PREFERENCES_INTRO_OPENED, true)
            .apply()
    }
}

/**
 * One intro_page per ScreenItem: its picture, title and description.
 */
private class IntroViewPagerAdapter(private val screens: List<ScreenItem>) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without attaching so it can be added explicitly and returned as the page's key
        // object.
        val page = LayoutInflater.from(container.context).inflate(R.layout.intro_page, container, false)
        val screen = screens[position]
        page.findViewById<ImageView>(R.id.imageView_intro_img).setImageResource(screen.screenImg)
        page.findViewById<TextView>(R.id.textView_intro_title).text = screen.title
        page.findViewById<TextView>(R.id.textView_intro_description).text = screen.description
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    /**
     * Each page's view is its own key object, so identity comparison is enough.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    /**
     * The page count follows the list, so adding a ScreenItem adds a page.
     */
    override fun getCount(): Int = screens.size
}
