/*
 * Shows the store and account page: a coin balance, the signed-in TikTok or Instagram profile with
 * its counts, a main task list, and a two-tab pager of coin and service tasks. The first non-null
 * app settings from the activity-scoped AppSettingViewModel build the task lists once. Every later
 * settings update becomes a ChangeCoinEvent, which coinChanged handles by animating the balance up
 * to the new total. Tasks that leave the app record a pendingAction; onResume claims that reward
 * through StoreViewModel and then refreshes settings, which feeds the coin animation again.
 * EventBus String events drive profile refreshes, logout, follower and heart animations and the
 * contact dot, and the fragment is registered from onStart until onDestroy.
 */
package com.lanravio.service.main.store

import android.animation.Animator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.facebook.drawee.view.SimpleDraweeView
import com.lanravio.common.net.BaseBean
import com.lanravio.common.net.Observer
import com.lanravio.common.utils.AppContextHolder
import com.lanravio.common.utils.AppInfo
import com.lanravio.common.utils.CountryCodeHelper
import com.lanravio.common.utils.SpUtils
import com.lanravio.common.utils.ToastUtils
import com.lanravio.service.AccountManager
import com.lanravio.service.InsLoginActivity
import com.lanravio.service.LaunchLoginActivity
import com.lanravio.service.R.id
import com.lanravio.service.config.AppConstants
import com.lanravio.service.data.bean.reponse.AppSettings
import com.lanravio.service.data.viewmodel.AppSettingViewModel
import com.lanravio.service.entity.ChangeCoinEvent
import com.lanravio.service.entity.CommonTaskEntity
import com.lanravio.service.ins.InstagramSession
import com.lanravio.service.main.CoinBuyActivity
import com.lanravio.service.main.store.viewmodel.StoreViewModel
import com.lanravio.service.main.vip.VipGuideActivity
import com.lanravio.service.tiktok.TikTokSessionNew
import com.lanravio.service.tiktok.TikTokUserInfoNew
import com.lanravio.service.base.BillingFragment
import com.lanravio.service.util.AnimUtils
import com.lanravio.service.utils.AppExecutors
import com.lanravio.service.util.ClipboardUtils
import com.lanravio.service.util.ImageUrlLoader
import com.lanravio.service.utils.LoginTypeChecker
import com.lanravio.service.utils.analytics.EventKeys
import com.lanravio.service.utils.analytics.EventTracker
import com.lanravio.service.utils.analytics.EventType
import com.lanravio.service.widget.NumberAnimTextView
import com.lanravio.service.widget.flycotab.SegmentTabLayout
import com.lanravio.service.widget.flycotab.listener.OnTabSelectListener
import com.fanstracker.like.follower.fans.app.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

/**
 * tikTokApp, instagramSession and launchActivity are not declared here and come from the
 * superclass. Many handlers use view!!, so they rely on being called while the fragment's view
 * exists.
 */
class AccountStoreFragment : BillingFragment() {
    /**
     * Created in initViews only when an activity is attached. The logged-in TikTok branch of
     * updateUserViews dereferences it with !!, so initViews must run before that branch.
     */
    private var tiktokSession: TikTokSessionNew? = null
    /**
     * Taken from fb_task on the first settings load and left at 0 when there is no fb_task.
     * onResume claims the fb reward only when this is above 0.
     */
    private var fbRewardCoins = 0
    /**
     * Counts taps on the user name and is never reset, so taps 10, 20, 30 and so on each copy the
     * device id.
     */
    private var copyClickCount: Int = 0
    /**
     * Built on first use and then reused for every later show. Whether the switch-account row is
     * shown is decided only when the dialog is built.
     */
    private var switchAccountDialog: BottomSheetDialog? = null


    /**
     * Both view models are obtained from the activity, so this fragment shares them with other
     * fragments of the same activity.
     */
    private var appSettingViewModel: AppSettingViewModel? = null
    private var storeViewModel: StoreViewModel? = null

    /**
     * Backs the rv_tasks adapter. onSettingsLoaded clears it and fills it in place, so the adapter
     * keeps the same list object.
     */
    private var primaryTaskList: ArrayList<CommonTaskEntity> = ArrayList()
    /**
     * The same list object is handed to the second pager page in initViews. onSettingsLoaded fills
     * it in place.
     */
    private var serviceTaskList: ArrayList<CommonTaskEntity> = ArrayList()
    /**
     * The same list object is handed to the first pager page in initViews. onSettingsLoaded fills
     * it in place.
     */
    private var coinTaskList: ArrayList<CommonTaskEntity> = ArrayList()
    /**
     * Holds one page per tab, in the same order as tabTitles: index 0 is the coin page and index 1
     * is the service page.
     */
    private var tabFragments: ArrayList<Fragment> = ArrayList()

    /**
     * Holds "rate_task", "download_task", "to_fb" or an empty string. openTaskPage sets it before
     * leaving the app, and onResume reads it and clears it on return.
     */
    private var pendingAction: String = ""
    /**
     * Set by a successful reward claim. The next positive coin gain in coinChanged is reported
     * with this value and then cleared. While it is blank, gains are not reported.
     */
    private var coinSource: String = ""
    /**
     * The order must match tabFragments, because tab positions and pager positions are used
     * interchangeably.
     */
    private val tabTitles = arrayOf("Coins", "Service")

    /**
     * Called from the claim success callbacks just before the settings refresh, so the coin gain
     * that follows is credited to that task.
     */
    private fun setCoinSource(adTask: String) {
        this.coinSource = adTask
    }

    /**
     * Called from onViewCreated, so the view already exists. The view models, the tab/pager pair
     * and the tab fragments are set up only when an activity is attached. The task list adapter
     * and the account row are set up in every case.
     */
    fun initViews() {
        val activity = activity
        if (activity != null) {
            tiktokSession = TikTokSessionNew(context)
            storeViewModel = ViewModelProviders.of(activity).get(StoreViewModel::class.java)

            appSettingViewModel = ViewModelProviders.of(activity).get(AppSettingViewModel::class.java)
            // Observed with the view as owner, so updates stop once the view is destroyed.
            appSettingViewModel?.appSettings?.observe(viewLifecycleOwner) { settings -> this.onSettingsLoaded(settings) }

            view?.findViewById<SegmentTabLayout>(R.id.tabLayout)?.setTabData(tabTitles)
            // Tabs and pager are kept in step both ways: selecting a tab moves the pager here, and
            // swiping the pager updates the tab in onPageSelected.
            view?.findViewById<SegmentTabLayout>(R.id.tabLayout)?.setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabReselect(position: Int) {

                }

                override fun onTabSelect(position: Int) {
                    view?.findViewById<ViewPager>(R.id.store_vp)?.currentItem = position
                }
            })

            // Cleared first so that a recreated view gets exactly two pages instead of appending
            // to the pages built for an earlier view.
            tabFragments.clear()
            tabFragments.add(StoreTaskListFragment.newInstance(1, coinTaskList))
            tabFragments.add(StoreTaskListFragment.newInstance(0, serviceTaskList))
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is moved to
            // RESUMED. The other page is held at STARTED.
            view?.findViewById<ViewPager>(R.id.store_vp)?.adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount(): Int {
                    return tabFragments.size
                }

                override fun getItem(position: Int): Fragment {
                    return tabFragments[position]
                }
            }

            view?.findViewById<ViewPager>(R.id.store_vp)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {
                    // The tab update is posted to the main thread rather than set straight from
                    // the listener, and the posted code reads view with !!.
                    AppExecutors.runOnMain {
                        view!!.findViewById<SegmentTabLayout>(R.id.tabLayout).currentTab = position
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
        }

        // The list is empty until the first settings load fills it. Each row tap is routed to
        // onTaskClick.
        view?.findViewById<RecyclerView>(R.id.rv_tasks)?.adapter = StoreTaskListFragment.TaskAdapter(primaryTaskList, this::onTaskClick)
        view?.findViewById<SimpleDraweeView>(R.id.user_icon)?.setOnClickListener { this.onUserIconClick(it) }

        // The account action text is shown only when the active platform has a login. If the
        // session or app object is null, its visibility is left unchanged.
        if (LoginTypeChecker.isInstagram()) {
            val insSession = instagramSession
            if (insSession != null) {
                if (!insSession.hasAccessCookie()) {
                    view?.findViewById<TextView>(R.id.operate_account)?.visibility = View.GONE
                } else {
                    view?.findViewById<TextView>(R.id.operate_account)?.visibility = View.VISIBLE
                }
            }
        } else {
            val tiktokApp = tikTokApp
            if (tiktokApp != null) {
                if (!tiktokApp.isLogin) {
                    view?.findViewById<TextView>(R.id.operate_account)?.visibility = View.GONE
                } else {
                    view?.findViewById<TextView>(R.id.operate_account)?.visibility = View.VISIBLE
                }
            }
        }

        view?.findViewById<TextView>(R.id.operate_account)?.setOnClickListener { this.onAccountNameClick(it) }
    }

    /**
     * Observed from the LiveData set up in initViews. A null value is ignored.
     */
    private fun onSettingsLoaded(appSettings: AppSettings?) {
        if (appSettings == null) return
        // Only the first non-null settings build the lists. Later updates go to the else branch,
        // and the lists are never rebuilt for this fragment instance.
        if (firstSettingsLoad) {
            val dailyCheckTaskReward = appSettings.daily_check_task.reward
            var continuousReward = 0
            // If fewer than seven check-in rewards are given, the plain daily reward is used.
            // Otherwise the first seven are summed: rewards 10, 20, 30, 40, 50, 60, 100 give 310.
            if (appSettings.checkin_rewards == null || appSettings.checkin_rewards.size < 7) {
                continuousReward = dailyCheckTaskReward
            } else {
                var i = 0
                while (true) {
                    continuousReward += appSettings.checkin_rewards[i].reward
                    // The loop stops after index 6, so any rewards past the seventh are ignored.
                    if (i + 1 > 6) {
                        break
                    }
                    i += 1
                }
            }

            // On the first load the balance is written directly, with no animation. coinChanged
            // later parses this text as the starting number.
            view!!.findViewById<NumberAnimTextView>(R.id.tv_coin_num).text = appSettings.user.coins.toString()
            // All three lists are cleared so the entries below define their full content and
            // order.
            primaryTaskList.clear()
            coinTaskList.clear()
            serviceTaskList.clear()

            // The order of the add calls is the display order. One type can appear in several
            // lists with different rewards; for example, buy coins has 0 in the main list and 5000
            // in the coin tab.
            primaryTaskList.add(
                CommonTaskEntity(
                    "item_order",
                    resources.getString(R.string.iw),
                    0
                )
            )

            serviceTaskList.add(
                CommonTaskEntity(
                    "item_order",
                    resources.getString(R.string.iw),
                    0
                )
            )

            primaryTaskList.add(
                CommonTaskEntity(
                    "item_buy_coins",
                    resources.getString(R.string.au),
                    0
                )
            )

            coinTaskList.add(
                CommonTaskEntity(
                    "item_buy_coins",
                    resources.getString(R.string.au),
                    5000
                )
            )

            primaryTaskList.add(
                CommonTaskEntity(
                    "item_tiktok",
                    resources.getString(R.string.p5),
                    0
                )
            )

            serviceTaskList.add(
                CommonTaskEntity(
                    "item_tiktok",
                    resources.getString(R.string.p5),
                    0
                )
            )
            // Each custom ad task is added to both the main list and the coin list. A null or
            // empty list adds nothing.
            val customAdTasks = appSettings.custom_ad_tasks
            if (customAdTasks != null && customAdTasks.isNotEmpty()) {
                for (customAdTask in customAdTasks) {
                    primaryTaskList.add(
                        CommonTaskEntity(
                            "item_custom_ad_tasks",
                            customAdTask.title,
                            customAdTask.reward,
                            customAdTask.webLink,
                            customAdTask.cover
                        )
                    )
                    coinTaskList.add(
                        CommonTaskEntity(
                            "item_custom_ad_tasks",
                            customAdTask.title,
                            customAdTask.reward,
                            customAdTask.webLink,
                            customAdTask.cover
                        )
                    )
                }
            }

            // The check-in entry shows the seven-day total, or the daily reward, worked out above.
            primaryTaskList.add(
                CommonTaskEntity(
                    "item_daily_check_in",
                    resources.getString(R.string.c2),
                    continuousReward
                )
            )

            coinTaskList.add(
                CommonTaskEntity(
                    "item_daily_check_in",
                    resources.getString(R.string.c2),
                    continuousReward
                )
            )

            // The lucky-coins entry is added only when the settings carry a turntable task.
            val turnTableTask = appSettings.turntable_task
            if (turnTableTask != null) {
                primaryTaskList.add(
                    CommonTaskEntity(
                        "item_lucky_coins",
                        resources.getString(R.string.hq),
                        turnTableTask.reward
                    )
                )

                coinTaskList.add(
                    CommonTaskEntity(
                        "item_lucky_coins",
                        resources.getString(R.string.hq),
                        turnTableTask.reward
                    )
                )
            }

            // The follow and like entries have a fixed reward of 500 in both lists.
            primaryTaskList.add(
                CommonTaskEntity(
                    "item_follow",
                    resources.getString(R.string.dh),
                    500
                )
            )

            coinTaskList.add(
                CommonTaskEntity(
                    "item_follow",
                    resources.getString(R.string.dh),
                    500
                )
            )

            primaryTaskList.add(
                CommonTaskEntity(
                    "item_like",
                    resources.getString(R.string.h3),
                    500
                )
            )

            coinTaskList.add(
                CommonTaskEntity(
                    "item_like",
                    resources.getString(R.string.h3),
                    500
                )
            )

            // The main list always has an email entry. The service list gets one, with a different
            // label, only when AccountManager has a user and its stored settings level is above 0.
            // That check reads AccountManager, not the appSettings argument.
            primaryTaskList.add(
                CommonTaskEntity(
                    "item_email",
                    resources.getString(R.string.cj),
                    0
                )
            )

            if (AccountManager.getInstance().getUser() != null && (AccountManager.getInstance().getAppSettings()?.level ?: 0) > 0) {
                serviceTaskList.add(
                    CommonTaskEntity(
                        "item_email",
                        resources.getString(R.string.ii),
                        0
                    )
                )
            }

            // The log-off entry is always the last one added to the service list.
            serviceTaskList.add(
                CommonTaskEntity(
                    "item_log_off",
                    resources.getString(R.string.ha),
                    0
                )
            )

            // The rate entry goes only into the main list. Its url is what onTaskClick opens
            // before the reward is claimed on return.
            val rateTask = appSettings.rate_task
            if (rateTask != null) {
                primaryTaskList.add(
                    CommonTaskEntity(
                        "item_rate_us",
                        rateTask.title,
                        rateTask.reward,
                        rateTask.url
                    )
                )
            }

            // The reward is kept in fbRewardCoins as well, because onResume decides whether to
            // claim from that field.
            val fbTask = appSettings.fb_task
            if (fbTask != null) {
                fbRewardCoins = fbTask.reward
                primaryTaskList.add(
                    CommonTaskEntity(
                        "item_to_fb",
                        fbTask.title,
                        fbTask.username,
                        fbRewardCoins,
                        fbTask.url
                    )
                )
            }

            // The download entry's url is the store page opened by onTaskClick. The reward check
            // in onResume reads the download task from AccountManager instead.
            val downloadTask = appSettings.download_task
            if (downloadTask != null) {
                primaryTaskList.add(
                    CommonTaskEntity(
                        "item_download",
                        resources.getString(R.string.c_),
                        downloadTask.reward,
                        downloadTask.url
                    )
                )

                coinTaskList.add(
                    CommonTaskEntity(
                        "item_download",
                        resources.getString(R.string.c_),
                        downloadTask.reward,
                        downloadTask.url
                    )
                )
            }
            // Custom tasks come from AccountManager, not from these settings, and are added only
            // to the coin list. A null bean or a totalItems of 0 adds nothing.
            val customTaskBean = AccountManager.getInstance().getCustomTaskBean()
            if (customTaskBean != null) {
                if (customTaskBean.totalItems > 0) {
                    for (customTask in customTaskBean.itemList) {
                        coinTaskList.add(
                            CommonTaskEntity(
                                "item_custom_task",
                                customTask.cover,
                                customTask.title,
                                customTask.reward, customTask.id.toString(),
                                customTask.description,
                                customTask.marketLink,
                                customTask.webLink,
                                customTask.bundleId,
                                customTask.ifCopy,
                                customTask.comment,
                                customTask.htmlContent,
                                customTask.buttonText,
                                customTask.copyText

                            )
                        )
                    }
                }
            }

            // Only rv_tasks is notified here. The pager pages were created with the same list
            // objects.
            view?.findViewById<RecyclerView>(R.id.rv_tasks)?.adapter?.notifyDataSetChanged()
            // Cleared only after the lists are built, so every later settings update is treated as
            // a coin change.
            firstSettingsLoad = false
        } else {
            // This fragment's own coinChanged receives the event, because the fragment is
            // registered on the default bus.
            EventBus.getDefault().post(ChangeCoinEvent("coinChanged", appSettings, false))
        }
    }


    /**
     * Stays true until the first non-null settings have been turned into task lists.
     */
    private var firstSettingsLoad: Boolean = true

    /**
     * Without a login this opens the platform's login screen; with one it opens the switch-account
     * sheet.
     */
    private fun onUserIconClick(v: View) {
        if (!hasLoginAccount()) {
            toLogin()
        } else {
            showSwitchAccountDialog()
        }
    }

    /**
     * Same choice as a tap on the user icon.
     */
    private fun onAccountNameClick(v: View) {
        if (!hasLoginAccount()) {
            toLogin()
        } else {
            showSwitchAccountDialog()
        }
    }

    /**
     * Makes sure "daily_ad" is posted only the first time this fragment instance becomes visible.
     */
    private var firstUserVisible: Boolean = true

    /**
     * Uses the default thread mode, so it can run on the poster's thread. refreshUserInfo moves
     * the view work to the main thread.
     */
    @Subscribe
    fun userinfoEvent(userInfo: TikTokUserInfoNew.UserInfo?) {
        if (userInfo != null) {
            refreshUserInfo()
        }
    }

    /**
     * Every profile refresh goes through here, so view updates always run on the main thread.
     */
    private fun refreshUserInfo() {
        AppExecutors.runOnMain { this.updateUserViews() }
    }

    /**
     * Takes one of three paths: Instagram, TikTok with a login, or no login at all. The no-login
     * path resets the header to a placeholder icon and zero counts.
     */
    private fun updateUserViews() {
        val isInstagram = LoginTypeChecker.isInstagram()
        if (isInstagram) { // Instagram account
            val insSession = instagramSession
            // An Instagram login with no session or no access cookie is shown like a logged-out
            // account, and the method returns.
            if (insSession == null || !insSession.hasAccessCookie()) {
                view!!.findViewById<SimpleDraweeView>(R.id.user_icon).setActualImageResource(R.mipmap.ch)
                view!!.findViewById<LinearLayout>(R.id.name_layout).visibility = View.INVISIBLE
                view!!.findViewById<TextView>(R.id.user_name).visibility = View.INVISIBLE
                view!!.findViewById<TextView>(R.id.vip_level).visibility = View.INVISIBLE
                view!!.findViewById<NumberAnimTextView>(R.id.video_num).text = "0"
                view!!.findViewById<NumberAnimTextView>(R.id.followers_num).text = "0"
                view!!.findViewById<NumberAnimTextView>(R.id.hearts_num).text = "0"
                view?.findViewById<TextView>(R.id.operate_account)?.visibility = View.GONE
                return
            }
            view?.findViewById<TextView>(R.id.operate_account)?.visibility = View.VISIBLE
            val userInfo = insSession.currentInsUser

            // If the Instagram user info is missing or the fragment is detached, the header keeps
            // whatever it showed before.
            if (userInfo != null && activity != null && isAdded) {
                view!!.findViewById<LinearLayout>(R.id.name_layout).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.user_name).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.user_name).text = "@" + userInfo.getUsername()
                view!!.findViewById<SimpleDraweeView>(R.id.user_icon).setImageURI(userInfo.profile_pic_url)

                // A missing settings object counts as level 0, so the VIP row is hidden.
                if ((AccountManager.getInstance().getAppSettings()?.level ?: 0) > 0) {
                    view!!.findViewById<LinearLayout>(R.id.vip_layout).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.vip_level).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.vip_level).text =
                        "Lv." + AccountManager.getInstance().getAppSettings()?.level
                } else {
                    view!!.findViewById<TextView>(R.id.vip_level).visibility = View.INVISIBLE
                    view!!.findViewById<LinearLayout>(R.id.vip_layout).visibility = View.GONE
                }

                // For Instagram, video_num shows the following count and hearts_num shows the
                // media count, and label_heart is relabelled to match.
                view!!.findViewById<NumberAnimTextView>(R.id.video_num).text = userInfo.following_count.toString()
                view!!.findViewById<NumberAnimTextView>(R.id.followers_num).text = userInfo.follower_count.toString()
                view!!.findViewById<NumberAnimTextView>(R.id.hearts_num).text = userInfo.media_count.toString()
                view!!.findViewById<TextView>(R.id.label_heart).text = this.getString(R.string.ly)
            }
            return
        }
        val tiktokApp = tikTokApp
        val session = tiktokSession
        // TikTok path. session!! assumes initViews has already created the session.
        if (tiktokApp.isLogin) {
            view?.findViewById<TextView>(R.id.operate_account)?.visibility = View.VISIBLE
            val userInfo = session!!.userInfo
            // The profile is filled only when user info, its stats and its user are all present
            // and the fragment is attached. Otherwise the header is left unchanged.
            if (userInfo != null && userInfo.stats != null && userInfo.user != null && activity != null && isAdded) {
                val user = userInfo.user
                if (user != null) {
                    user.getUniqueId()?.let {
                        val uniqueId = it
                        view!!.findViewById<LinearLayout>(R.id.name_layout).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.user_name).visibility = View.VISIBLE
                        // An "@" is added only when it is missing: "jane" becomes "@jane", and
                        // "@jane" is kept as is.
                        view!!.findViewById<TextView>(R.id.user_name).text =
                            if (!uniqueId.startsWith("@")) "@$uniqueId" else uniqueId
                    }

                    // Without a medium avatar URL, the icon keeps its current image.
                    val avatarMedium = user.getAvatarMedium()
                    if (avatarMedium != null) {
                        view!!.findViewById<SimpleDraweeView>(R.id.user_icon).setImageURI(avatarMedium)
                    }
                }
                if ((AccountManager.getInstance().getAppSettings()?.level ?: 0) > 0) {
                    view!!.findViewById<LinearLayout>(R.id.vip_layout).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.vip_level).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.vip_level).text =
                        "Lv." + AccountManager.getInstance().getAppSettings()?.level
                } else {
                    view!!.findViewById<TextView>(R.id.vip_level).visibility = View.INVISIBLE
                    view!!.findViewById<LinearLayout>(R.id.vip_layout).visibility = View.GONE
                }
                // For TikTok, label_heart gets a different string than on the Instagram path.
                val stats = userInfo.stats
                if (stats != null) {
                    view!!.findViewById<NumberAnimTextView>(R.id.video_num).text = stats.getFollowingCount()
                    view!!.findViewById<NumberAnimTextView>(R.id.followers_num).text = stats.getFollowerCount()
                    view!!.findViewById<NumberAnimTextView>(R.id.hearts_num).text = stats.getHeartCount()
                    view!!.findViewById<TextView>(R.id.label_heart).text = this.getString(R.string.fn)
                }
            }
            return
        }
        // Reached when TikTok has no login. This is the same reset as the Instagram logged-out
        // branch.
        view!!.findViewById<SimpleDraweeView>(R.id.user_icon).setActualImageResource(R.mipmap.ch)
        view!!.findViewById<LinearLayout>(R.id.name_layout).visibility = View.INVISIBLE
        view!!.findViewById<TextView>(R.id.user_name).visibility = View.INVISIBLE
        view!!.findViewById<TextView>(R.id.vip_level).visibility = View.INVISIBLE
        view!!.findViewById<NumberAnimTextView>(R.id.video_num).text = "0"
        view!!.findViewById<NumberAnimTextView>(R.id.followers_num).text = "0"
        view!!.findViewById<NumberAnimTextView>(R.id.hearts_num).text = "0"
        view?.findViewById<TextView>(R.id.operate_account)?.visibility = View.GONE
    }

    private fun refreshAfterLogin() {
        refreshUserInfo()
    }

    /**
     * Both this method and event receive every posted String. A "tiktokLoginSuccess" post
     * therefore refreshes the profile from each of them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginSuccess(eventKey: String) {
        if ("tiktokLoginSuccess" == eventKey || "INS_LOGIN_SUCCESS" == eventKey) {
            AppExecutors.runOnMain { this.refreshAfterLogin() }
        }
    }

    private fun openVipGuide(v: View) {
        launchActivity(VipGuideActivity::class.java)
    }


    /**
     * A tapped task: the rate, download and fb tasks open their page and are claimed in onResume
     * on return; link tasks open their link; buy coins opens the coin screen; log off logs out.
     */
    fun onTaskClick(task: CommonTaskEntity) {
        // Types not listed here are ignored. onLogoutClick does not use the View passed to it.
        when (task.type) {
            "item_rate_us" -> openTaskPage(task.url, "rate_task")
            "item_download" -> openTaskPage(task.url, "download_task")
            "item_to_fb" -> openTaskPage(task.url, "to_fb")
            "item_custom_ad_tasks", "item_custom_task" -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(task.url)))
            "item_buy_coins" -> launchActivity(CoinBuyActivity::class.java)
            "item_log_off" -> onLogoutClick(requireView())
        }
    }

    /**
     * The action must be stored before startActivity, because onResume reads it when the user
     * comes back.
     */
    private fun openTaskPage(url: String, action: String) {
        pendingAction = action
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun openCoinBuy(v: View) {
        launchActivity(CoinBuyActivity::class.java)
    }

    // Every tenth tap on the user name copies the device id
    private fun onUserNameClick(v: View) {
        copyClickCount++
        if (copyClickCount % 10 == 0) {
            ClipboardUtils.copy(
                context,
                AppInfo.getDeviceId(AppContextHolder.getContext())
            )
            ToastUtils.show("copy success")
        }
    }

    /**
     * Runs on a background thread from setUserVisibleHint. Any exception is caught and only
     * printed.
     */
    private fun reportAccountPage() {
        try {
            val data = JSONObject()
            data.put("country_zip_code", CountryCodeHelper.getCountryZipCode(resources))
            data.put("deviceId", AppInfo.getDeviceId(AppContextHolder.getContext()))
            data.put("page_url", "store_page")
            data.put("page_url_parameter", "title=account")
            EventTracker.getInstance().trackPageView(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The layout is inflated here, and all wiring happens afterwards in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.c_, container, false)
    }

    /**
     * Registration lasts from onStart to onDestroy. Events posted while the fragment is stopped,
     * or after its view is destroyed, still reach the handlers, which is why most of them read
     * view with ?.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun coinChanged(changeCoinEvent: ChangeCoinEvent) {
        if ("coinChanged" == changeCoinEvent.event) {

            val tvCoinNum = view?.findViewById<NumberAnimTextView>(R.id.tv_coin_num)
            if (tvCoinNum != null) {
                tvCoinNum.setDuration(1500L)
                // The starting number is parsed from the shown text, and an empty text counts as
                // 0. Example: the text shows "120" and the new total is 170, so the gain is 50.
                // "+50" is shown and the animation plays, and the text becomes "170" when the
                // animation ends.
                val initNum = if (tvCoinNum.text.toString()
                        .isNotEmpty()
                ) tvCoinNum.text.toString().toInt() else 0
                // Without settings, the total equals the shown number, so the gain is 0 and only
                // the text is rewritten.
                val coins = if (changeCoinEvent.appSettings != null) changeCoinEvent.appSettings!!.user.coins else initNum
                val coinGain = coins - initNum
                if (coinGain > 0) {
                    // A gain is reported only when a claim set coinSource. Clearing it stops a
                    // later gain from being credited to the same task.
                    if (coinSource.isNotBlank()) {
                        try {
                            val data = JSONObject()

                            data.put("page_url_parameter", "title=get_coin")
                            data.put("page_url", "account")
                            data.put("get_way", coinSource)
                            data.put("coin_count", coinGain)
                            data.put("country_zip_code", CountryCodeHelper.getCountryZipCode(resources))
                            data.put("deviceId", AppInfo.getDeviceId(AppContextHolder.getContext()))
                            data.put("result", "GET_COIN_SUCCESS")
                            EventTracker.getInstance().trackEvent(EventType.GET_COIN_SUCCESS, data)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        coinSource = ""
                    }

                    view!!.findViewById<LottieAnimationView>(R.id.coin_animation).loop(false)
                    view!!.findViewById<LottieAnimationView>(R.id.coin_animation).playAnimation()
                    // Listeners from earlier gains are removed first. Otherwise each old listener
                    // would also write its own older total when this animation ends.
                    view!!.findViewById<LottieAnimationView>(R.id.coin_animation).removeAllAnimatorListeners()
                    view!!.findViewById<LottieAnimationView>(R.id.coin_animation)
                        .addAnimatorListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {

                            }

                            // The balance keeps its old value until the animation ends, and then
                            // jumps to the new total.
                            override fun onAnimationEnd(animation: Animator) {
                                view!!.findViewById<NumberAnimTextView>(R.id.tv_coin_num).text =
                                    "" + coins
                            }

                            override fun onAnimationCancel(animation: Animator) {

                            }

                            override fun onAnimationRepeat(animation: Animator) {

                            }
                        })
                    view!!.findViewById<TextView>(R.id.tv_added_coin).text = "+$coinGain"
                    AnimUtils.playAddCoinAnim(
                        context,
                        view?.findViewById<View>(R.id.tv_added_coin)
                    )
                } else {
                    view!!.findViewById<NumberAnimTextView>(R.id.tv_coin_num).text = "" + coins
                }
            }
        }
    }

    /**
     * Runs only when a parent pager calls setUserVisibleHint. Every visible call does the work
     * below, except the one-time "daily_ad" post.
     */
    override fun setUserVisibleHint(isUserVisibleHint: Boolean) {
        super.setUserVisibleHint(isUserVisibleHint)

        if (isUserVisibleHint) {
            if (firstUserVisible) {
                firstUserVisible = false
                // event and loginSuccess ignore this key.
                EventBus.getDefault().post("daily_ad")
            }

            val user = AccountManager.getInstance().getUser()
            // Without a user, or at level 0, the VIP guide opens once. The "show_vip" preference
            // records that it was shown.
            if (user == null || (AccountManager.getInstance().getAppSettings()?.level ?: 0) <= 0) {
                if (!(SpUtils.get(context, "show_vip", false) as Boolean)) {
                    SpUtils.put(context, "show_vip", true)
                    launchActivity(VipGuideActivity::class.java)
                }
            }
            // The steps above still run when the fragment is detached; the view and resource work
            // below is skipped.
            if (!this.isAdded) return
            val tiktokApp = tikTokApp
            if ((tiktokApp != null && tiktokApp.isLogin) || instagramSession?.hasAccessCookie() == true) {
                refreshUserInfo()
                // The same stats-visibility choice is made in onResume. onLogoutClick sets the
                // flag back to true.
                if (AppConstants.showAccountStats) {
                    view?.findViewById<LinearLayout>(R.id.followers_layout)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(R.id.hearts_layout)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(R.id.video_layout)?.visibility = View.VISIBLE
                } else {
                    view?.findViewById<LinearLayout>(R.id.followers_layout)?.visibility = View.GONE
                    view?.findViewById<LinearLayout>(R.id.hearts_layout)?.visibility = View.GONE
                    view?.findViewById<LinearLayout>(R.id.video_layout)?.visibility = View.GONE
                }
            }
            AppExecutors.runInBackground { this.reportAccountPage() }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(eventKey: String) {
        if ("tiktokLoginSuccess" == eventKey || "tiktokLogOut" == eventKey || "updateTiktokInfo" == eventKey) {
            AppExecutors.runOnMain { this.onTikTokEvent(eventKey) }
        }
        // The flag is cleared first, so the follower and heart animations run once per change even
        // if the event is posted again. Without a view the flag stays set for the next post.
        if ("ifNeedChange" == eventKey && view != null && AccountManager.getInstance().isNeedChange()) {
            AccountManager.getInstance().setNeedChange(false)

            // The shown follower count is the start of the animation. Example: shown 100, final
            // 130 is a difference of 30, which is at most 50, so it runs for 1000 ms. A final of
            // 200 gives 100 and runs for 2000 ms.
            var initFollowerNum = view!!.findViewById<NumberAnimTextView>(R.id.followers_num).text
            val followerNum: Int = if (initFollowerNum != null) {
                initFollowerNum.toString().toInt()
            } else {
                0
            }
            // The rise badge shows the up count, and the count is then reset to 0, so one rise is
            // shown once.
            if (AccountManager.getInstance().getFollowersUpCount() > 0) {
                val finalNum = AccountManager.getInstance().getFollowersCount()
                if (finalNum - followerNum <= 50) {
                    view!!.findViewById<NumberAnimTextView>(R.id.followers_num).setDuration(1000L)
                } else {
                    view!!.findViewById<NumberAnimTextView>(R.id.followers_num).setDuration(2000L)
                }
                view!!.findViewById<NumberAnimTextView>(R.id.followers_num).setEnableAnim(true)
                view!!.findViewById<NumberAnimTextView>(R.id.followers_num)
                    .animateNumber(followerNum, finalNum)

                view?.findViewById<TextView>(R.id.followers_up_tv)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.followers_up_tv)?.text = AccountManager.getInstance().getFollowersUpCount().toString()
                AccountManager.getInstance().setFollowersUpCount(0)
            } else {
                view?.findViewById<TextView>(R.id.followers_up_tv)?.visibility = View.GONE
            }

            // Hearts follow the same rules as followers: parse the shown value, pick 1000 or 2000
            // ms by a difference of 50, and reset the up count after showing it.
            val initHeartNum = view!!.findViewById<NumberAnimTextView>(R.id.hearts_num).text
            val heartNum: Int = if (initHeartNum != null) {
                initHeartNum.toString().toInt()
            } else {
                0
            }
            if (AccountManager.getInstance().getHeartsUpCount() > 0) {
                val finalHeartNum = AccountManager.getInstance().getHeartsCount()
                if (finalHeartNum - heartNum <= 50) {
                    view!!.findViewById<NumberAnimTextView>(R.id.hearts_num).setDuration(1000L)
                } else {
                    view!!.findViewById<NumberAnimTextView>(R.id.hearts_num).setDuration(2000L)
                }
                view!!.findViewById<NumberAnimTextView>(R.id.hearts_num).setEnableAnim(true)
                view!!.findViewById<NumberAnimTextView>(R.id.hearts_num)
                    .animateNumber(heartNum, AccountManager.getInstance().getHeartsCount())

                view?.findViewById<TextView>(R.id.heart_up_tv)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.heart_up_tv)?.text = AccountManager.getInstance().getHeartsUpCount().toString()
                AccountManager.getInstance().setHeartsUpCount(0)
            } else {
                view?.findViewById<TextView>(R.id.heart_up_tv)?.visibility = View.GONE
            }
        }
        // Shows the follower rise from AppConstants, separately from the ifNeedChange animation.
        if ("accountUP" == eventKey) {
            view?.findViewById<TextView>(R.id.followers_up_tv)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.followers_up_tv)?.text = AppConstants.followersUpCount.toString()
        }


        // Tab index 1 is the "Service" tab.
        if ("SHOW_CONTACT_DOT" == eventKey) {
            AppExecutors.runOnMain { this.showContactDot() }
        }
        if ("HIDE_CONTACT_DOT" == eventKey) {
            AppExecutors.runOnMain { this.hideContactDot() }
        }

    }

    private fun showContactDot() {
        view?.findViewById<SegmentTabLayout>(R.id.tabLayout)?.showDot(1)
    }

    private fun hideContactDot() {
        view?.findViewById<SegmentTabLayout>(R.id.tabLayout)?.hideDot(1)
    }

    /**
     * A logout clears AccountManager's stored login only while the fragment is attached. Every
     * handled key then refreshes the profile.
     */
    private fun onTikTokEvent(eventKey: String) {
        val cont = context
        if (cont != null && "tiktokLogOut" == eventKey) {
            AccountManager.getInstance().clearLoginInfo()
        }
        refreshUserInfo()
    }


    override fun onStart() {
        super.onStart()
        // The check stops a second registration when the fragment is started again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * initViews runs first, so tiktokSession exists when the posted updateUserViews runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        refreshUserInfo()
        getView()?.findViewById<LinearLayout>(R.id.ll_coin_wrapper)?.setOnClickListener { this.openCoinBuy(it) }
        getView()?.findViewById<TextView>(R.id.user_name)?.setOnClickListener { this.onUserNameClick(it) }
    }

    /**
     * Brings the stats and VIP rows up to date, then claims the reward recorded before the user
     * left the app.
     */
    override fun onResume() {
        super.onResume()
        val tiktokApp = tikTokApp
        if ((tiktokApp != null && tiktokApp.isLogin) || instagramSession?.hasAccessCookie() == true) {
            if (AppConstants.showAccountStats) {
                view?.findViewById<LinearLayout>(R.id.followers_layout)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.hearts_layout)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.video_layout)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<LinearLayout>(R.id.followers_layout)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.hearts_layout)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.video_layout)?.visibility = View.GONE
            }
        }
        // The VIP row, and its tap to open the VIP guide, appear only when there is a user and the
        // stored level is above 0.
        if (AccountManager.getInstance().getUser() != null && (AccountManager.getInstance().getAppSettings()?.level ?: 0) > 0) {
            if (AccountManager.getInstance().getUser() != null) {
                view!!.findViewById<TextView>(R.id.vip_level).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.vip_level).text =
                    "Lv." + AccountManager.getInstance().getAppSettings()?.level
            }
            view!!.findViewById<LinearLayout>(R.id.vip_layout).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.vip_layout).setOnClickListener { view ->
                openVipGuide(
                    view
                )
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.vip_layout).visibility = View.GONE
        }

        when {
            "rate_task" == pendingAction -> {
                // Cleared before the request, so a later resume never asks again, even if this
                // request fails.
                pendingAction = ""
                storeViewModel!!.claimRateTaskReward(object : Observer<BaseBean<String>>() {
                    override fun OnFail(errorMsg: String) {

                    }

                    // On success the server's message is shown on the main thread and coinSource
                    // is set. The settings refresh then leads through onSettingsLoaded to
                    // coinChanged, which reports the gain with that source.
                    override fun OnSuccess(stringBaseBean: BaseBean<String>) {
                        AppExecutors.runOnMain {
                            ImageUrlLoader.showMessageDialog(
                                context,
                                stringBaseBean.data,
                                "OK"
                            )
                        }

                        setCoinSource("rate_task")
                        appSettingViewModel!!.refreshAppSetting()
                    }

                    override fun OnCompleted() {

                    }

                    override fun OnDisposable(d: io.reactivex.disposables.Disposable) {

                    }
                })

            }
            "download_task" == pendingAction -> {
                pendingAction = ""
                // The download task is read from AccountManager here. The list entry was built
                // from the settings' download_task.
                val downloadTask = AccountManager.getInstance().getDownloadTask()
                if (downloadTask != null) {
                    // The package name is the text after the first "id=" up to any "&", e.g.
                    // "...details?id=com.example.app&hl=en" gives "com.example.app". The reward is
                    // claimed only if that package is installed.
                    if (downloadTask.url.contains("id=")) {
                        val packageName = downloadTask.url.split("id=")[1].split("&")[0]
                        if (BillingFragment.isPackageInstalled(
                                context,
                                packageName
                            )
                        ) {
                            // Same success flow as the rate task, with "download_task" as the coin
                            // source.
                            storeViewModel!!.claimDownloadTaskReward(object : Observer<BaseBean<String>>() {
                                override fun OnFail(errorMsg: String) {

                                }

                                override fun OnSuccess(stringBaseBean: BaseBean<String>) {
                                    AppExecutors.runOnMain {
                                        ImageUrlLoader.showMessageDialog(
                                            context,
                                            stringBaseBean.data,
                                            "OK"
                                        )
                                    }

                                    setCoinSource("download_task")
                                    appSettingViewModel!!.refreshAppSetting()
                                }

                                override fun OnCompleted() {

                                }

                                override fun OnDisposable(d: io.reactivex.disposables.Disposable) {

                                }
                            })
                        }
                    }
                }
            }
            "to_fb" == pendingAction -> {
                pendingAction = ""
                // The fb claim is sent only when the first settings load found an fb task with a
                // reward above 0.
                if (fbRewardCoins > 0) {
                    storeViewModel!!.claimFbTaskReward(object : Observer<BaseBean<String>>() {
                        override fun OnFail(errorMsg: String) {

                        }

                        override fun OnSuccess(stringBaseBean: BaseBean<String>) {
                            AppExecutors.runOnMain {
                                ImageUrlLoader.showMessageDialog(
                                    context,
                                    stringBaseBean.data,
                                    "OK"
                                )
                            }

                            setCoinSource("fb_task")
                            appSettingViewModel!!.refreshAppSetting()
                        }

                        override fun OnCompleted() {

                        }

                        override fun OnDisposable(d: io.reactivex.disposables.Disposable) {

                        }
                    })
                }
            }
        }
    }

    /**
     * The dialog is built and shown on the main thread, whatever thread the call comes from.
     */
    private fun showSwitchAccountDialog() {
        AppExecutors.runOnMain { this.buildSwitchAccountDialog() }
    }

    /**
     * 构建一个dialog
     */
    private fun buildSwitchAccountDialog() {
        // The layout and listeners are set up only on the first call. Later calls only show the
        // same dialog again.
        if (switchAccountDialog == null) {
            val view = LayoutInflater.from(context).inflate(R.layout.h_, null)

            // The s7 row, wired to onSwitchAccountClick, is hidden when the stored login type is
            // "Instagram".
            if ("Instagram" == AccountManager.getInstance().getLoginType()) {
                view.findViewById<View>(R.id.s7).visibility = View.GONE
            } else {
                view.findViewById<View>(R.id.s7)
                    .visibility = View.VISIBLE
            }


            view.findViewById<View>(R.id.s7).setOnClickListener(this::onSwitchAccountClick)
            view.findViewById<View>(R.id.s3).setOnClickListener(this::onLogoutClick)
            view.findViewById<View>(R.id.z4).setOnClickListener(this::onDialogCancelClick)
            // context!! requires the fragment to be attached when the dialog is first built.
            switchAccountDialog = BottomSheetDialog(context!!, R.style.en)
            switchAccountDialog?.setContentView(view)
            switchAccountDialog?.setCancelable(true)
        }
        switchAccountDialog?.show()
    }

    /**
     * The login screen is chosen by LoginTypeChecker, the same check updateUserViews uses.
     */
    private fun toLogin() {
        if (LoginTypeChecker.isInstagram()) {
            startActivity(Intent(activity, InsLoginActivity::class.java))
        } else {
            startActivity(Intent(activity, LaunchLoginActivity::class.java))
        }
    }

    /**
     * 切换账号
     */
    private fun onSwitchAccountClick(v: View) {
        // The sheet is dismissed before the login screen opens. The click is reported afterwards
        // on a background thread.
        switchAccountDialog?.dismiss()
        toLogin()
        AppExecutors.runInBackground { this.reportSwitchAccount() }
    }

    /**
     * Sends a "BUTTON" click event. A JSON failure is only printed, so the switch itself is never
     * blocked.
     */
    private fun reportSwitchAccount() {
        try {
            val data = JSONObject()
            data.put(EventKeys.getEventTypeKey(), "BUTTON") //事件类型
            data.put(
                EventKeys.getEventIdKey(), "switch_account"
            ) //事件ID
            data.put(
                EventKeys.getEventNameKey(),
                "go_login_activity"
            ) //点击跳转事件
            data.put("country_zip_code", CountryCodeHelper.getCountryZipCode(resources)) //国别区号
            data.put("deviceId", AppInfo.getDeviceId(AppContextHolder.getContext())) //设备id
            data.put("page_url", "account_page") //当前页面url

            EventTracker.getInstance().trackClick(data)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * 退出登录
     */
    private fun onLogoutClick(v: View) {
        // Logs out of both TikTok and Instagram, whichever one is active, and resets
        // showAccountStats. The "tiktokLogOut" post then makes event clear the stored login info
        // and refresh once more.
        switchAccountDialog?.dismiss()
        AppConstants.showAccountStats = true
        tikTokApp.logout()
        InstagramSession.clear(context)
        EventBus.getDefault().post("tiktokLogOut")

        refreshUserInfo()
        AppExecutors.runInBackground { this.reportLogout() }
    }

    /**
     * Same report shape as reportSwitchAccount, with "log_out" as the event id and name.
     */
    private fun reportLogout() {
        try {
            val data = JSONObject()
            data.put(
                EventKeys.getEventTypeKey(), "BUTTON"
            ) //事件类型
            data.put(EventKeys.getEventIdKey(), "log_out") //事件ID
            data.put(EventKeys.getEventNameKey(), "log_out") //点击跳转事件 退出登录
            data.put("country_zip_code", CountryCodeHelper.getCountryZipCode(resources)) //国别区号
            data.put("deviceId", AppInfo.getDeviceId(AppContextHolder.getContext())) //设备id
            data.put("page_url", "account_page") //当前页面url

            EventTracker.getInstance().trackClick(data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Only dismisses the sheet. The dialog is kept for the next showSwitchAccountDialog.
     */
    private fun onDialogCancelClick(v: View) {
        switchAccountDialog?.dismiss()
    }
}
