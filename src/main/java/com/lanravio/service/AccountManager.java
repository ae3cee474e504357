/*
 * Holds one shared instance, created eagerly, that caches the backend settings, store product
 * details and prices, and screen state such as tab positions and dialog flags. Most fields live
 * only in memory for the life of the process. The login type is read from and written to shared
 * preferences instead. The followers-up count is kept in the static AppConstants field. The
 * settings getters read through appSettings and return null until settings have been set.
 */
package com.lanravio.service;

import com.android.billingclient.api.SkuDetails;
import com.lanravio.common.utils.AppContextHolder;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.config.AppConstants;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.CheckInProgress;
import com.lanravio.service.data.bean.reponse.LowLimitOffer;
import com.lanravio.service.data.bean.reponse.ReviewData;
import com.lanravio.service.data.bean.reponse.ReviewVipOffer;

import java.util.HashMap;
import java.util.List;

/**
 * The signed-in account's state for the whole process: settings, store prices and screen flags.
 */
public class AccountManager {
    /**
     * Created when the class loads, so getInstance never returns null and never creates a second
     * instance.
     */
    private static final AccountManager instance = new AccountManager();

    private AppSettings appSettings;
    /**
     * Set separately from appSettings; AppSettingViewModel copies settings.user here each time
     * settings load.
     */
    private AppSettings.User user;
    private ReviewData reviewData;
    private List<String> skuIds;
    private List<SkuDetails> inAppDetails;
    private List<SkuDetails> subDetails;
    private HashMap<String, String> inAppPrices;
    private HashMap<String, String> subPrices;
    /**
     * Defaults to "$" until setCurrencySymbol is called.
     */
    private String currencySymbol = "$";
    private LowLimitOffer lowLimitOffer;
    /**
     * Backs isNeedShowBigSale and changes only through setBigSaleDialogPending.
     */
    private boolean bigSaleDialogPending;
    private int firstPosition;
    private int secondPosition;
    private int currentSecondPosition;
    private boolean needChange;
    private int followersCount;
    private int heartsCount;
    private int heartsUpCount;

    public static AccountManager getInstance() {
        return instance;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    public AppSettings.User getUser() {
        return user;
    }

    public void setUser(AppSettings.User user) {
        this.user = user;
    }

    /**
     * This getter and the three after it read from appSettings and return null while no settings
     * have been stored.
     */
    public List<ReviewVipOffer> getVipOffers() {
        return appSettings == null ? null : appSettings.vipOffers;
    }

    public CheckInProgress getCheckInProgress() {
        return appSettings == null ? null : appSettings.checkInProgress;
    }

    public AppSettings.Task getDownloadTask() {
        return appSettings == null ? null : appSettings.download_task;
    }

    public AppSettings.CustomTaskBean getCustomTaskBean() {
        return appSettings == null ? null : appSettings.custom_tasks;
    }

    public boolean isEmailBound() {
        // ifBindEmail is a boxed Boolean, so comparing with Boolean.TRUE treats both null and
        // false as not bound without unboxing a null.
        return appSettings != null && Boolean.TRUE.equals(appSettings.ifBindEmail);
    }

    /**
     * "Instagram" or "TikTok", kept across launches.
     */
    public String getLoginType() {
        // Falls back to "TikTok" when nothing has been saved, so a fresh install reads as a TikTok
        // login.
        return SpUtils.getString(AppContextHolder.getContext(), "SP_LOGIN_TYPE", "TikTok");
    }

    public void setLoginType(String loginType) {
        SpUtils.put(AppContextHolder.getContext(), "SP_LOGIN_TYPE", loginType);
    }

    /**
     * Resets the login type to the default and zeroes the follower and heart counts; heartsUpCount
     * and the followers-up count keep their values.
     */
    public void clearLoginInfo() {
        setLoginType("TikTok");
        followersCount = 0;
        heartsCount = 0;
    }

    public ReviewData getReviewData() {
        return reviewData;
    }

    public void setReviewData(ReviewData reviewData) {
        this.reviewData = reviewData;
    }

    public List<String> getSkuIds() {
        return skuIds;
    }

    public void setSkuIds(List<String> skuIds) {
        this.skuIds = skuIds;
    }

    public List<SkuDetails> getInAppDetails() {
        return inAppDetails;
    }

    public void setInAppDetails(List<SkuDetails> inAppDetails) {
        this.inAppDetails = inAppDetails;
    }

    public List<SkuDetails> getSubDetails() {
        return subDetails;
    }

    public void setSubDetails(List<SkuDetails> subDetails) {
        this.subDetails = subDetails;
    }

    public HashMap<String, String> getInAppPrices() {
        return inAppPrices;
    }

    public void setInAppPrices(HashMap<String, String> inAppPrices) {
        this.inAppPrices = inAppPrices;
    }

    public HashMap<String, String> getSubPrices() {
        return subPrices;
    }

    public void setSubPrices(HashMap<String, String> subPrices) {
        this.subPrices = subPrices;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public LowLimitOffer getLowLimitOffer() {
        return lowLimitOffer;
    }

    /**
     * Stores the offer that getLowLimitOffer returns.
     */
    public void setLowLimitDialog(LowLimitOffer lowLimitOffer) {
        this.lowLimitOffer = lowLimitOffer;
    }

    /**
     * Returns the flag set by setBigSaleDialogPending.
     */
    public boolean isNeedShowBigSale() {
        return bigSaleDialogPending;
    }

    public void setBigSaleDialogPending(boolean pending) {
        this.bigSaleDialogPending = pending;
    }

    public int getFirstPosition() {
        return firstPosition;
    }

    public void setFirstPosition(int firstPosition) {
        this.firstPosition = firstPosition;
    }

    public int getSecondPosition() {
        return secondPosition;
    }

    public void setSecondPosition(int secondPosition) {
        this.secondPosition = secondPosition;
    }

    public void setCurrentSecondPosition(int currentSecondPosition) {
        this.currentSecondPosition = currentSecondPosition;
    }

    public boolean isNeedChange() {
        return needChange;
    }

    public void setNeedChange(boolean needChange) {
        this.needChange = needChange;
    }

    /**
     * followersCount and heartsCount have no setters here; they change only when clearLoginInfo
     * zeroes them.
     */
    public int getFollowersCount() {
        return followersCount;
    }

    /**
     * Reads and writes the static AppConstants.followersUpCount, so the value is shared with any
     * code that uses that field directly rather than held on this instance.
     */
    public int getFollowersUpCount() {
        return AppConstants.followersUpCount;
    }

    public void setFollowersUpCount(int followersUpCount) {
        AppConstants.followersUpCount = followersUpCount;
    }

    public int getHeartsCount() {
        return heartsCount;
    }

    public int getHeartsUpCount() {
        return heartsUpCount;
    }

    public void setHeartsUpCount(int heartsUpCount) {
        this.heartsUpCount = heartsUpCount;
    }
}
