/*
 * Keeps a persisted list of the version codes the app has run as, stored under "prev_version_code"
 * in AppSettings, and answers questions about that list. When the singleton is created and 150 is
 * not in the list, it adds 150, and also 149 if the app was launched before. hasMinVersion
 * compares the lowest recorded code with a market-specific threshold. isFreshInstall checks that
 * the list holds only 150.
 */
package com.brivirel.myclockfree.utils;

import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;

import java.util.ArrayList;

public class UserVersionStatus {
    private final AppSettings settings;
    private ArrayList<Integer> versionHistory;
    private static UserVersionStatus instance;


    private UserVersionStatus(){
        settings = ClockApplication.getSharedStorage();
        checkVersionHistory();
    }

    /**
     * Created on first call. The constructor reads, and may write, the version list, so the first
     * call touches storage.
     */
    public static UserVersionStatus getInstance(){
        if(instance == null){
            instance = new UserVersionStatus();
        }
        return instance;
    }

    public enum VersionCodes {
        CODE_230(134,
                133,
                125);

        final int defaultCode;
        final int betaCode;
        final int sandboxCode;

        VersionCodes(int code, int betacode, int sandboxCode) {
            this.defaultCode = code;
            this.betaCode = betacode;
            this.sandboxCode = sandboxCode;
        }

        /**
         * Amazon builds use sandboxCode, Samsung builds use betaCode, and all others use
         * defaultCode. For example, CODE_230 gives 125, 133 or 134.
         */
        public int getCode() {

            if (Const.isAmazonMarket()) {
                return this.sandboxCode;
            } else if (Const.isSamsungMarket()) {
                return betaCode;
            } else {
                return this.defaultCode;
            }
        }
    }


    private boolean minVersionAtLeast(int version) {
        // Starting at 150 caps the minimum, so an empty list, or one with only codes above 150,
        // counts as 150. For example, the history [150, 149] gives 149, which passes a threshold
        // of 134.
        int inMinVersionCode = 150;
        for (int i = 0; i < versionHistory.size(); i++) {
            if (versionHistory.get(i) < inMinVersionCode) {
                inMinVersionCode = versionHistory.get(i);
            }
        }

        return inMinVersionCode >= version;
    }

    private void loadVersionHistory() {
        versionHistory = settings.getIntList("prev_version_code", new ArrayList<Integer>(), true);

        if (versionHistory == null) {
            versionHistory = new ArrayList<Integer>();
        }

        AppLog.logDebug("UserVersionStatus", "====================VERSIONS_HISTORY====================");
        for (int i = 0; i < versionHistory.size(); i++) {
            AppLog.logDebug("UserVersionStatus", String.valueOf(versionHistory.get(i)));
        }

        AppLog.logDebug("UserVersionStatus", "====================VERSIONS_HISTORY====================");
    }

    private void checkVersionHistory() {
        loadVersionHistory();

        // Runs from the constructor. 150 is added only when absent, so a list that already has it
        // is left unchanged.
        if (versionHistory.size() == 0 || !versionHistory.contains(150)) {
            addVersionCode(150);

            //trick: assume there was previous version if launch count >0
            if (settings.getLaunchCount() > 0) {
                addVersionCode(149);
            }
        }
    }

    public boolean addVersionCode(int versionCode) {
        boolean res = false;


        // Duplicates are ignored and return false. A new code is saved and the list is reread so
        // memory matches storage.
        if (!versionHistory.contains(versionCode)) {
            versionHistory.add(versionCode);
            settings.putIntList("prev_version_code", versionHistory);

            loadVersionHistory();
            res = true;
        }

        return res;
    }

    public boolean hasMinVersion(VersionCodes code) {
        return minVersionAtLeast(code.getCode());
    }

    public boolean isFreshInstall() {
        // True only for the list [150]; an upgrade also holds 149 or other codes.
        return versionHistory.size() == 1 && versionHistory.contains(150);
    }



}
