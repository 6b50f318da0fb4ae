/*
 * Holds a numbered ringtone's title and URI, plus whether its number has two digits.
 */
package com.brivirel.myclockfree.data;

import android.net.Uri;

public class RingtoneInfo {
    public final int number;
    public final String title;
    public final Uri uri;

    public final int digitCount;

    public boolean isTwoDigit(){
        return digitCount == 2;
    }

    public RingtoneInfo(int number, String title, Uri uri){
        this.number = number;
        this.title = title;
        this.uri = uri;
        // Numbers above 9 count as two digits and all others as one: 12 gives 2, 7 gives 1, and
        // 100 also gives 2.
        digitCount = this.number > 9 ? 2 : 1;
    }
}
