/*
 * Hosts three review pages in a ViewPager that is kept in step with a bottom CommonTabLayout, and
 * reacts to string events posted on the default EventBus. Tab titles come from a string array and
 * are paired by index with the two icon lists and the fragment list. Selecting a tab moves the
 * pager, and a page change selects the matching tab and switches the status bar style. The
 * activity registers with EventBus in onCreate, unregisters in onDestroy, and logs a page view on
 * each resume.
 */
package com.lanravio.service.review

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lanravio.common.utils.AppInfo
import com.lanravio.common.utils.CountryCodeHelper
import com.lanravio.common.utils.AppContextHolder
import com.lanravio.service.R.id
import com.lanravio.service.utils.analytics.EventTracker
import com.lanravio.service.base.activity.BaseActivity
import com.lanravio.service.entity.TabItemEntity
import com.lanravio.service.widget.flycotab.CommonTabLayout
import com.lanravio.service.widget.flycotab.listener.OnTabSelectListener
import com.lanravio.service.widget.flycotab.listener.TabEntity
import com.fanstracker.like.follower.fans.app.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class ReviewHomeActivity : BaseActivity() {

    private val tabEntities = ArrayList<TabEntity>()
    private val fragments = ArrayList<Fragment>()

    private var tabTitles: Array<String>? = null
    /**
     * Index i of normalIconIds and selectedIconIds belongs to tab i. That is the same index as the
     * page in fragments.
     */
    private val normalIconIds = arrayListOf(
            R.drawable.h7,
            R.drawable.ik,
            R.drawable.h2
    )
    private val selectedIconIds = arrayListOf(
            R.drawable.h6,
            R.drawable.ij,
            R.drawable.h1
    )

    /**
     * "toFinish" closes the screen, and "ana_setting" jumps to page index 2. All other strings are
     * ignored.
     */
    @Subscribe
    fun event(s: String) {
        when (s) {
            "toFinish" -> {
                finish()
            }
            "ana_setting" -> {
                // Switch to the third tab when the pager has one
                val pos = when {
                    // pos becomes 2 only when the pager has an adapter with at least three pages.
                    // For example, a count of 3 gives 2. No adapter, or a count of 2, gives -1 and
                    // leaves the current page unchanged.
                    findViewById<ViewPager?>(id.home_vp)?.adapter?.count != null -> when {
                        findViewById<ViewPager?>(id.home_vp)?.adapter?.count!! >= 3 -> 2
                        else -> -1
                    }
                    else -> -1
                }
                if (pos != -1) {
                    findViewById<ViewPager?>(id.home_vp)?.apply { currentItem = pos }
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStatusBarStyleWithColor(false, "#2B3133")
        setContentView(R.layout.am)

        EventBus.getDefault().register(this)

        // The array length sets the number of tabs. A fourth title would index past the
        // three-entry icon lists and throw.
        tabTitles = resources.getStringArray(R.array.h)

        tabEntities.clear()
        tabTitles!!.forEachIndexed { index, s -> tabEntities.add(TabItemEntity(s, selectedIconIds[index], normalIconIds[index])) }

        fragments.clear()

        // The order here fixes the page indices: 0 home, 1 explore, 2 settings. Index 2 is the
        // page that the "ana_setting" event selects.
        fragments.add(ReviewHomeFragment.newInstance())
        fragments.add(ReviewExploreFragment.newInstance())
        fragments.add(ReviewSettingFragment.newInstance())

        findViewById<ViewPager?>(id.home_vp)?.apply {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches
            // RESUMED, and the other pages stop at STARTED. getItem hands out the instances
            // already held in fragments.
            adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getPageTitle(position: Int): CharSequence? {
                    return tabTitles?.get(position)
                }

                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }

                override fun getCount(): Int {
                    return fragments.size
                }
            }
        }

        findViewById<ViewPager?>(id.home_vp)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Page 0 uses the dark color with false, and every other page uses white with true.
            // Without this, the status bar would keep the style of the previously shown page.
            override fun onPageSelected(position: Int) {
                findViewById<CommonTabLayout?>(id.bottom_tabs)?.setCurrentTab(position)
                if (position == 0) {
                    setStatusBarStyleWithColor(false, "#2B3133")
                } else {
                    setStatusBarStyleWithColor(true, "#FFFFFF")
                }
            }
        })

        // A tab tap moves the pager. The pager's onPageSelected then calls setCurrentTab, which
        // keeps the tab bar and the page in step from either side.
        findViewById<CommonTabLayout?>(id.bottom_tabs)?.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                findViewById<ViewPager?>(id.home_vp)?.apply { currentItem = position }
            }

            override fun onTabReselect(position: Int) {

            }
        })

        findViewById<CommonTabLayout?>(id.bottom_tabs)?.setTabData(tabEntities)
    }

    override fun onDestroy() {
        // The activity unregisters before super.onDestroy, so the bus stops delivering "toFinish"
        // or "ana_setting" to a destroyed activity.
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        try {
            val params = JSONObject()
            params.put("country_zip_code", CountryCodeHelper.getCountryZipCode(resources))
            params.put("deviceId", AppInfo.getDeviceId(AppContextHolder.getContext()))
            params.put("page_url", "review_home_page")
            EventTracker.instance.trackPageView(params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
