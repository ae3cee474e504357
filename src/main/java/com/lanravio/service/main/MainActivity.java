/*
 * Fetches the offer list from the repository and then builds the pager, whether the request
 * succeeds or fails. The pager gets one offer page per item, then a post page and an account page,
 * with one tab per page; tab and pager keep each other in step. The pages, tabs and offerItems
 * lists share index order, so an offer's page position equals its index in offerItems. EventBus
 * events switch to an offer page, open the buy screen for a tapped offer or open a login screen;
 * onCreate registers for them and onDestroy unregisters.
 */
package com.lanravio.service.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fanstracker.like.follower.fans.app.R;
import com.google.gson.Gson;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.service.AccountManager;
import com.lanravio.service.InsLoginActivity;
import com.lanravio.service.LaunchLoginActivity;
import com.lanravio.service.base.activity.BaseActivity;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.reponse.OffersNew;
import com.lanravio.service.entity.CouponUseEvent;
import com.lanravio.service.entity.ItemClickNewEvent;
import com.lanravio.service.entity.TabItemEntity;
import com.lanravio.service.entity.TabJumpEvent;
import com.lanravio.service.main.followers.BuyDetailActivity;
import com.lanravio.service.main.followers.FollowersOfferFragment;
import com.lanravio.service.main.post.PostFragmentV6;
import com.lanravio.service.main.store.AccountStoreFragment;
import com.lanravio.service.utils.LoginTypeChecker;
import com.lanravio.service.widget.flycotab.CommonTabLayout;
import com.lanravio.service.widget.flycotab.listener.OnTabSelectListener;
import com.lanravio.service.widget.flycotab.listener.TabEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * The main screen: one page per offer tab from the backend, then the post page and the account
 * page.
 */
public class MainActivity extends BaseActivity {
    /**
     * Filled by setupPages; index i here matches index i in tabs and, for offer pages, in
     * offerItems.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private final List<OffersNew.OfferItem> offerItems = new ArrayList<>();
    private final ArrayList<TabEntity> tabs = new ArrayList<>();
    /**
     * Null until the offers request succeeds, and it stays null after a failure; onItemClick then
     * sends no app name or intro list.
     */
    private OffersNew offers;
    private ViewPager pager;
    private CommonTabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = findViewById(R.id.main_vp);
        tabLayout = findViewById(R.id.main_tabs);
        // From here until onDestroy, the @Subscribe methods below receive events on the main
        // thread.
        EventBus.getDefault().register(this);
        RepositoryNewNew.getInstance().getOffers(new Observer<BaseBean<OffersNew>>() {
            @Override
            public void OnCompleted() {
            }

            @Override
            public void OnSuccess(BaseBean<OffersNew> bean) {
                // If the data is null, setupPages treats it as an empty offer list.
                offers = bean.getData();
                setupPages();
            }

            @Override
            public void OnFail(String errorMsg) {
                ToastUtils.show(errorMsg);
                // A failed request still builds the post and account pages, just with no offer
                // pages.
                setupPages();
            }

            @Override
            public void OnDisposable(Disposable d) {
            }
        });
    }

    /**
     * Offer tabs are grouped by their first tab name; positions count within those groups.
     */
    private void setupPages() {
        // Distinct first tab names in first-seen order; a name's index here is the group position
        // passed to each page.
        List<String> firstNames = new ArrayList<>();
        List<String> skuIds = new ArrayList<>();
        if (offers != null && offers.items != null) {
            for (OffersNew.OfferItem item : offers.items) {
                if (!firstNames.contains(item.firstTabName)) {
                    firstNames.add(item.firstTabName);
                }
                int firstPosition = firstNames.indexOf(item.firstTabName);
                // secondPosition counts the earlier items in the same group. E.g. for first names
                // A, B, A the items get (first, second) positions (0,0), (1,0) and (0,1).
                int secondPosition = 0;
                for (OffersNew.OfferItem added : offerItems) {
                    if (firstNames.indexOf(added.firstTabName) == firstPosition) {
                        secondPosition++;
                    }
                }
                // Added only after the count, so the item does not count itself.
                offerItems.add(item);
                // Each page gets its item as Gson JSON, plus the app name, the intro list and its
                // two positions.
                pages.add(FollowersOfferFragment.Companion.newInstance(new Gson().toJson(item), offers.appName,
                        item.secondTabName, item.firstTabName, secondPosition, firstPosition, offers.introList));
                tabs.add(new TabItemEntity(item.secondTabName, 0, 0));
                // SKU ids come from both the item's offers and its limit banner offers, gathered
                // across all items with no duplicates.
                addSkuIds(skuIds, item.newItems);
                addSkuIds(skuIds, item.limitBannerGroup);
            }
        }
        // Set even when the list is empty, so a failed load leaves an empty SKU list in
        // AccountManager.
        AccountManager.getInstance().setSkuIds(skuIds);
        // The post and account pages always come after every offer page.
        pages.add(new PostFragmentV6());
        tabs.add(new TabItemEntity(getString(R.string.tab_post), 0, 0));
        pages.add(new AccountStoreFragment());
        tabs.add(new TabItemEntity(getString(R.string.tab_account), 0, 0));

        // Every page is made and attached up front, so a page is attached before it is first shown.
        pager.setOffscreenPageLimit(pages.size());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        // A swipe selects the matching tab, and a tab tap below moves the pager, so either one
        // drives the other.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }
        });
        tabLayout.setTabData(tabs);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                pager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    /**
     * Adds each non-null offerIdForGP that is not already present, keeping first-seen order; a
     * null list adds nothing.
     */
    private void addSkuIds(List<String> skuIds, List<Offer> items) {
        if (items != null) {
            for (Offer offer : items) {
                if (offer.offerIdForGP != null && !skuIds.contains(offer.offerIdForGP)) {
                    skuIds.add(offer.offerIdForGP);
                }
            }
        }
    }

    /**
     * Selects the offers page with this first tab name and position within it.
     */
    private void selectOfferTab(String firstTabName, int secondPosition) {
        // Offer pages start at pager index 0 in offerItems order, so the matching item's index is
        // also its page index. E.g. for first names A, B, A, asking for (A, 1) counts index 0 as
        // in-group 0, skips B and stops at index 2. If no item matches, the pager stays where it
        // is.
        int inGroup = 0;
        for (int i = 0; i < offerItems.size(); i++) {
            if (offerItems.get(i).firstTabName != null && offerItems.get(i).firstTabName.equals(firstTabName)) {
                if (inGroup == secondPosition) {
                    pager.setCurrentItem(i);
                    return;
                }
                inGroup++;
            }
        }
    }

    /**
     * secondIndex picks the page; commentIndex is not read here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabJump(TabJumpEvent event) {
        selectOfferTab(event.tabName, event.secondIndex);
    }

    /**
     * Same lookup as onTabJump, with the event's index taken as the position within the group.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponUse(CouponUseEvent event) {
        selectOfferTab(event.tabName, event.index);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemClick(ItemClickNewEvent event) {
        // The offer travels as Gson JSON under "item", the key BuyDetailActivity reads; app_name
        // is what that screen later sends with a purchase report.
        Intent intent = new Intent(this, BuyDetailActivity.class);
        intent.putExtra("item", new Gson().toJson(event.offer));
        if (offers != null) {
            intent.putExtra("app_name", offers.appName);
            intent.putStringArrayListExtra("intro_list", offers.introList);
        }
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        // Only the "toLoginEvent" string acts, and any other String posted is ignored;
        // LoginTypeChecker picks which login screen opens.
        if ("toLoginEvent".equals(event)) {
            startActivity(new Intent(this, LoginTypeChecker.isInstagram() ? InsLoginActivity.class : LaunchLoginActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, so no further event reaches this activity while it is torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
