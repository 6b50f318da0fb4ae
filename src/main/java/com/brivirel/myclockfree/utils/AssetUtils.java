package com.brivirel.myclockfree.utils;

import android.content.Context;

import com.brivirel.help.HelpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the app's assets: whether one exists, and copies of the bundled help pages where the
 * help library keeps its synced pages.
 */
public class AssetUtils {

    private static final String[] HELP_LANGUAGES = {"en", "ru", "de", "es", "it", "ja"};

    public static boolean assetExists(Context context, String path) {
        try {
            context.getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies each bundled Help and More page that has no local copy yet; a page synced from the
     * server stays as it is.
     */
    public static void copyHelpAssets(Context context) {
        for (String lang : HELP_LANGUAGES) {
            copyAsset(context, HelpManager.getHelpAssetPath(lang), HelpManager.getHelpLocalPath(lang));
            copyAsset(context, HelpManager.getMoreAssetPath(lang), HelpManager.getMoreLocalPath(lang));
        }
    }

    private static void copyAsset(Context context, String assetPath, String localPath) {
        File target = new File(localPath);
        if (target.exists() || !assetExists(context, assetPath)) {
            return;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            AppLog.logErrorWithThrowable("AssetUtils", "copy of " + assetPath + " failed", e);
            target.delete();
        }
    }
}
