/*
 * Holds the in-memory lists of alarm sounds: nine built-in presets and four noises packaged as app
 * resources, plus songs found in the device media store. All three lists are filled in the static
 * initializer on first use of the class, so app resources and the application context must already
 * be available then. Lookups scan a list by number, and each handles a miss differently: presets
 * return null, music falls back to preset 1, and noises fall back to the first noise. Device music
 * can be reloaded later, while the preset and noise fields are final.
 */
package com.brivirel.myclockfree.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;

import java.util.ArrayList;

public class RingtoneCatalog
{

    /**
     * Replaced as a whole by reloadMusic; getMusic reloads it whenever it is null or empty.
     */
    private static ArrayList<RingtoneInfo> musicList;
    private static final ArrayList<RingtoneInfo> noises;
    private static final ArrayList<RingtoneInfo> presets;

    public RingtoneCatalog()
    {
    }

    public static RingtoneInfo getDefaultNoise()
    {
        // The stored noise id defaults to preset 1's number, which is 1. An unknown stored id
        // still resolves to the first noise through getNoiseById.
        return getNoiseById(ClockApplication.getSharedStorage().getInt("white_noise_id", findPreset(1).number));
    }

    /**
     * Returns the device songs whose number is not in the given list, in musicList order. It reads
     * musicList as it stands, without reloading.
     */
    public static ArrayList<RingtoneInfo> filterUnselected(ArrayList<Integer> arraylist)
    {
        ArrayList arraylist1 = new ArrayList();
        for (int i = 0; i < musicList.size(); i++) {
            if (!arraylist.contains(Integer.valueOf(((RingtoneInfo)musicList.get(i)).number))) {
                arraylist1.add(musicList.get(i));
            }
        }

        return arraylist1;
    }

    /**
     * Same search as getPresetById: the preset with that number, or null.
     */
    public static RingtoneInfo findPreset(int i)
    {
        for (int j = 0; j < presets.size(); j++) {
            if (((RingtoneInfo)presets.get(j)).number == i) {
                return (RingtoneInfo)presets.get(j);
            }
        }

        return null;
    }

    /**
     * A media id that is not among the loaded songs resolves to preset 1, so this returns null
     * only if preset 1 is missing.
     */
    public static RingtoneInfo getMusicById(int i)
    {
        for (int j = 0; j < musicList.size(); j++) {
            if (((RingtoneInfo)musicList.get(j)).number == i) {
                return (RingtoneInfo)musicList.get(j);
            }
        }

        return getPresetById(1);
    }

    public static RingtoneInfo getNoiseById(int i)
    {
        for (int j = 0; j < noises.size(); j++) {
            if (((RingtoneInfo)noises.get(j)).number == i) {
                return (RingtoneInfo)noises.get(j);
            }
        }

        return (RingtoneInfo)noises.get(0);
    }

    /**
     * Returns the shared list itself, as getNoises does, so any change a caller makes is seen by
     * every later lookup.
     */
    public static ArrayList<RingtoneInfo> getPresets()
    {
        return presets;
    }

    public static RingtoneInfo getPresetById(int i)
    {
        for (int j = 0; j < presets.size(); j++) {
            if (((RingtoneInfo)presets.get(j)).number == i) {
                return (RingtoneInfo)presets.get(j);
            }
        }

        return null;
    }

    public static ArrayList<RingtoneInfo> getNoises()
    {
        return noises;
    }

    /**
     * Numbers above the preset count, nine, are treated as media ids and everything else as a
     * preset number. Example: 5 gives preset 5, and 42 looks up device song 42, falling back to
     * preset 1 if it is absent. 0 gives null.
     */
    public static RingtoneInfo getSoundById(int i)
    {
        if (i > presets.size()) {
            return getMusicById(i);
        } else {
            return getPresetById(i);
        }
    }

    /**
     * Returns an empty list without a query when the storage permission is missing, and also when
     * the query gives no cursor. Songs come sorted by artist then title, named "artist - title",
     * with the file path as the URI.
     */
    public static ArrayList<RingtoneInfo> loadDeviceMusic(Context context)
    {
        ArrayList arraylist = new ArrayList();
        if (!hasStoragePermission())
            return arraylist;
        String as[] = new String[4];
        as[0] = "_id";
        as[1] = "artist";
        as[2] = "title";
        as[3] = "_data";
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, as, "is_music != 0", null, "artist, title");
        if (cursor != null) {
            // The cursor starts before the first row, so the first moveToNext lands on row one and
            // the loop ends after the last.
            do {
                if (!cursor.moveToNext())
                    break;
                String s = cursor.getString(cursor.getColumnIndex("_data"));
                // stops at the first entry without a file path
                if (s == null)
                    break;
                arraylist.add(new RingtoneInfo(cursor.getInt(cursor.getColumnIndex("_id")), (new StringBuilder()).append(cursor.getString(cursor.getColumnIndex("artist"))).append(" - ").append(cursor.getString(cursor.getColumnIndex("title"))).toString(), Uri.parse(s)));
            } while (true);
            cursor.close();
        }
        return arraylist;
    }

    public static ArrayList<RingtoneInfo> getMusic()
    {
        // An empty list triggers a fresh load on every call, so songs appear once permission is
        // granted or media is added.
        if (musicList == null || musicList.size() == 0)
            reloadMusic();
        return musicList;
    }

    public static boolean hasStoragePermission()
    {
        // Before API 23, permissions are granted at install, so the check is skipped; from 23 on,
        // a result of 0 is PERMISSION_GRANTED.
        return Build.VERSION.SDK_INT < 23 || ActivityCompat.checkSelfPermission(ClockApplication.getAppContext(), "android.permission.READ_EXTERNAL_STORAGE") == 0;
    }

    public static void reloadMusic()
    {
        musicList = loadDeviceMusic(ClockApplication.getAppContext());
    }

    /**
     * Presets are numbered 1 to 9 and noises 1 to 4, each pointing at an app resource URI;
     * getSoundById's threshold assumes preset numbers run 1 to presets.size().
     */
    static 
    {
        presets = new ArrayList(9);
        presets.add(new RingtoneInfo(1, ClockApplication.getAppResources().getString(R.string.preset_mountain), Uri.parse("android.resource://com.brivirel.myclock/2131689480")));
        presets.add(new RingtoneInfo(2, ClockApplication.getAppResources().getString(R.string.preset_old), Uri.parse("android.resource://com.brivirel.myclock/2131689483")));
        presets.add(new RingtoneInfo(3, ClockApplication.getAppResources().getString(R.string.preset_digital), Uri.parse("android.resource://com.brivirel.myclock/2131689473")));
        presets.add(new RingtoneInfo(4, ClockApplication.getAppResources().getString(R.string.preset_bells), Uri.parse("android.resource://com.brivirel.myclock/2131689472")));
        presets.add(new RingtoneInfo(5, ClockApplication.getAppResources().getString(R.string.preset_get_funky), Uri.parse("android.resource://com.brivirel.myclock/2131689477")));
        presets.add(new RingtoneInfo(6, ClockApplication.getAppResources().getString(R.string.preset_good_morning), Uri.parse("android.resource://com.brivirel.myclock/2131689478")));
        presets.add(new RingtoneInfo(7, ClockApplication.getAppResources().getString(R.string.preset_mellow), Uri.parse("android.resource://com.brivirel.myclock/2131689479")));
        presets.add(new RingtoneInfo(8, ClockApplication.getAppResources().getString(R.string.preset_electro), Uri.parse("android.resource://com.brivirel.myclock/2131689474")));
        presets.add(new RingtoneInfo(9, ClockApplication.getAppResources().getString(R.string.preset_future), Uri.parse("android.resource://com.brivirel.myclock/2131689476")));
        noises = new ArrayList(4);
        noises.add(new RingtoneInfo(1, ClockApplication.getAppResources().getString(R.string.white_noise), Uri.parse("android.resource://com.brivirel.myclock/2131689481")));
        noises.add(new RingtoneInfo(2, ClockApplication.getAppResources().getString(R.string.preset_fireplace_noise), Uri.parse("android.resource://com.brivirel.myclock/2131689475")));
        noises.add(new RingtoneInfo(3, ClockApplication.getAppResources().getString(R.string.preset_ocean_noise), Uri.parse("android.resource://com.brivirel.myclock/2131689482")));
        noises.add(new RingtoneInfo(4, ClockApplication.getAppResources().getString(R.string.preset_rain_noise), Uri.parse("android.resource://com.brivirel.myclock/2131689484")));
        // Device music is loaded last, after presets and noises exist.
        musicList = loadDeviceMusic(ClockApplication.getAppContext());
    }
}
