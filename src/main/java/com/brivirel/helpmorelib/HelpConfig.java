/*
 * Holds the immutable settings for the help and more library, created through the nested Builder.
 * The builder starts from defaults, and each setter returns the builder so calls can be chained.
 * build() copies every builder field into a new HelpConfig. After that, only the hidden-package
 * list and the cache-exclusion list can still be replaced, through setters on the config.
 */
package com.brivirel.helpmorelib;

import android.graphics.Color;

import com.brivirel.helpmorelib.util.HelpMoreJavaScriptInterface;

import java.util.List;

/**
 * Most fields are final and set once from the builder, but the two list fields stay reassignable
 * after build.
 */
public class HelpConfig {

    private final String houseAdConfigUrl;
    private final String badgeUrl;
    private final String helpBaseUrl;
    private final String assetDir;
    private final boolean debug;

    private final int webViewBackgroundColor;

    /*Urls that should not be cached*/
    private List<String> mUrlsExcludedFromCache;

    /*List of package names to hide*/
    private List<String> mHiddenPackagesList;
    /*Custom Mail subject*/
    private final String mMailSubject;
    /*Custom Mail text*/
    private final String mMailText;

    private boolean mBannerWallEnabled;
    private HelpMoreJavaScriptInterface mScriptInterface;

    public String getHouseAdConfigUrl() {
        return houseAdConfigUrl;
    }

    public String getBadgeUrl() {
        return badgeUrl;
    }

    public String getHelpBaseUrl() {
        return helpBaseUrl;
    }

    public HelpMoreJavaScriptInterface getScriptInterface() {
        return mScriptInterface;
    }

    public String getMailSubject() {
        return mMailSubject;
    }

    public String getMailText() {
        return mMailText;
    }

    public boolean isDebug() {
        return debug;
    }


    public String getAssetDir() {
        return assetDir;
    }

    public int getWebViewBackgroundColor() {
        return webViewBackgroundColor;
    }

    public List<String> getHiddenPackagesList() {
        return mHiddenPackagesList;
    }

    /**
     * The caller's list object is kept as given, so later changes to that list are visible through
     * this config.
     */
    public void setHiddenPackagesList(List<String> list) {
        mHiddenPackagesList = list;
    }

    public List<String> getUrlsExcludedFromCache() {
        return mUrlsExcludedFromCache;
    }

    public void setUrlsExcludedFromCache(List<String> list) {
        mUrlsExcludedFromCache = list;
    }

    public boolean isBannerWallEnabled() {
        return mBannerWallEnabled;
    }

    /**
     * This is private, so instances come only from Builder.build(). Lists are assigned by
     * reference rather than copied.
     */
    private HelpConfig(Builder builder) {
        debug = builder.mDebug;
        badgeUrl = builder.mBadgeUrl;
        houseAdConfigUrl = builder.mHouseAdConfigUrl;
        helpBaseUrl = builder.mHelpBaseUrl;
        assetDir = builder.mAssetDir;
        webViewBackgroundColor = builder.mWebViewBackgroundColor;
        mMailSubject = builder.mMailSubject;
        mMailText = builder.mMailText;
        mScriptInterface = builder.mScriptInterface;
        mHiddenPackagesList = builder.mHiddenPackagesList;
        mBannerWallEnabled = builder.mBannerWallEnabled;
        mUrlsExcludedFromCache = builder.mUrlsExcludedFromCache;
    }

    /**
     * Fields left unset keep the defaults below. The URLs, the script interface and both lists
     * default to null.
     */
    public static class Builder {

        private String mHouseAdConfigUrl;
        private String mBadgeUrl;
        private String mHelpBaseUrl;
        private HelpMoreJavaScriptInterface mScriptInterface;
        private String mAssetDir = Const.DEFAULT_ASSET_FOLDER;
        private boolean mDebug = false;
        private int mWebViewBackgroundColor = Color.WHITE;
        /**
         * Mail subject and text default to empty strings rather than null.
         */
        private String mMailSubject = "";
        private String mMailText = "";
        private List<String> mHiddenPackagesList;
        /*Configuring and showing the banner wall*/
        private boolean mBannerWallEnabled = true;

        private List<String> mUrlsExcludedFromCache;

        public Builder setDebug(boolean mDebug) {
            this.mDebug = mDebug;
            return this;
        }

        public Builder setMailText(String mailText) {
            mMailText = mailText;
            return this;
        }

        public Builder setMailSubject(String mailSubject) {
            mMailSubject = mailSubject;
            return this;
        }

        public Builder setHouseAdConfigUrl(String url) {
            this.mHouseAdConfigUrl = url;
            return this;
        }

        public Builder setBadgeConfigUrl(String url) {
            this.mBadgeUrl = url;
            return this;
        }

        public Builder setHelpBaseUrl(String helpBaseUrl) {
            this.mHelpBaseUrl = helpBaseUrl;
            return this;
        }

        public Builder setJavaScriptInterface(HelpMoreJavaScriptInterface scriptInterface) {
            this.mScriptInterface = scriptInterface;
            return this;
        }

        public Builder setBannerWallEnabled(boolean enabled) {
            mBannerWallEnabled = enabled;
            return this;
        }

        /**
         * This can be called more than once. Each call makes a separate config that shares the
         * builder's current list references.
         */
        public HelpConfig build() {
            return new HelpConfig(this);
        }

        /**
         * This overrides the default asset folder "help_more".
         */
        public Builder setAssetInnerDir(String s) {
            mAssetDir = s;
            return this;
        }

        public Builder setWebViewBackGroundColor(int color) {
            mWebViewBackgroundColor = color;
            return this;
        }

        public Builder setHiddenPackagesList(List<String> list) {
            mHiddenPackagesList = list;
            return this;
        }

        public Builder setUrlsExcludedFromCache(List<String> list) {
            mUrlsExcludedFromCache = list;
            return this;
        }
    }
}
