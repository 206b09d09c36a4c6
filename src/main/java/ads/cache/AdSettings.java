/*
 * Serializable bean for the ad configuration that AdDatabase.getAdConfig reads from the adv_master
 * row. It keeps the on/off switch for each network, the banner and interstitial flags for each
 * network, the tiny URL, the update time, the auto time and the failed-request count, each behind
 * a getter and setter pair that reads and writes the field directly.
 */
package ads.cache;

import java.io.Serializable;

public class AdSettings implements Serializable {
    /**
     * The flag fields are boxed Booleans set to false, so a bean that was never filled reports
     * every network and format as off. A caller can still store null through a setter, and
     * unboxing that null would throw NullPointerException.
     */
    Boolean activeAdmob = false, isAdmobBanner = false, isAdmobInter = false;
    Boolean activeFb = false, isFbBanner = false, isFbInter = false;
    Boolean activeStartapp = false, isStartappBanner = false, isStartappInter = false;
    /**
     * These have no initialiser, so they stay null until getAdConfig or another caller sets them.
     */
    String tinyUrl, myUpdateTime;
    /**
     * Boxed Integers start as null; unboxing getAutoTime or getFailedRequest into an int before it
     * is set throws NullPointerException.
     */
    Integer autoTime, failedRequest;

    public Boolean getActiveAdmob() {
        return activeAdmob;
    }

    public void setActiveAdmob(Boolean activeAdmob) {
        this.activeAdmob = activeAdmob;
    }

    public void setIsAdmobNative(Boolean isAdmobNative) {
    }

    public void setIsFbNative(Boolean isFbNative) {
    }
    public void setIsFbMrect(Boolean isFbMrect){

    }
    public void setIsStartappNative(Boolean isStartappNative) {
    }
    public void setIsStartappMrect(Boolean isStartappMrect) {
    }

    public void setIsFbHrNative(Boolean isFbHrNative) {

    }

    public void setIsAdmobMrect(Boolean isAdmobMrect) {

    }
    public void setIsAdmobRewarded(Boolean isAdmobRewarded) {

    }
    public void setAdmobAppId(String admobAppId) {

    }

    public void setStartappPubId(String startappPubId) {
    }

    public void setStartappAppId(String startappAppId) {
    }

    public void setReturnAds(Boolean returnAds) {
    }

    public void setSplashAds(Boolean splashAds) {
    }

    public void setAutoInter(Boolean autoInter) {

    }

    public void setAdsId(Integer adsId) {
    }

    public Boolean getActiveFb() {
        return activeFb;
    }

    public void setActiveFb(Boolean activeFb) {
        this.activeFb = activeFb;
    }

    public Boolean getActiveStartapp() {
        return activeStartapp;
    }

    public void setActiveStartapp(Boolean activeStartapp) {
        this.activeStartapp = activeStartapp;
    }

    public String getTinyUrl() {
        return tinyUrl;
    }

    public void setTinyUrl(String tinyUrl) {
        this.tinyUrl = tinyUrl;
    }

    public String getMyUpdateTime() {
        return myUpdateTime;
    }

    public void setMyUpdateTime(String myUpdateTime) {
        this.myUpdateTime = myUpdateTime;
    }

    public Integer getAutoTime() {
        return autoTime;
    }

    public void setAutoTime(Integer autoTime) {
        this.autoTime = autoTime;
    }

    public Integer getFailedRequest() {
        return failedRequest;
    }

    public void setFailedRequest(Integer failedRequest) {
        this.failedRequest = failedRequest;
    }

    public Boolean getIsAdmobBanner() {
        return isAdmobBanner;
    }

    public void setIsAdmobBanner(Boolean isAdmobBanner) {
        this.isAdmobBanner = isAdmobBanner;
    }

    public Boolean getIsAdmobInter() {
        return isAdmobInter;
    }

    public void setIsAdmobInter(Boolean isAdmobInter) {
        this.isAdmobInter = isAdmobInter;
    }

    public Boolean getIsFbBanner() {
        return isFbBanner;
    }

    public void setIsFbBanner(Boolean isFbBanner) {
        this.isFbBanner = isFbBanner;
    }

    public Boolean getIsFbInter() {
        return isFbInter;
    }

    public void setIsFbInter(Boolean isFbInter) {
        this.isFbInter = isFbInter;
    }

    public Boolean getIsStartappBanner() {
        return isStartappBanner;
    }

    public void setIsStartappBanner(Boolean isStartappBanner) {
        this.isStartappBanner = isStartappBanner;
    }

    public Boolean getIsStartappInter() {
        return isStartappInter;
    }

    public void setIsStartappInter(Boolean isStartappInter) {
        this.isStartappInter = isStartappInter;
    }
}
