/*
 * Checks resource ids in two ways. Each int field of the support transition R.id class must name
 * the entry of the same name in the resource table. Thirteen consecutive raw ids must resolve, and
 * one of them must open as a content stream.
 */
package com.brivirel.myclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numeric ids that the first commit's code holds resolve to the same resources in the table. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {

    @Test
    public void committedTransitionIdsMatchTheTable() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Fields that are not static or not int are skipped; the field name is the assertion
        // message, so a failure names the id that no longer matches.
        for (Field f : android.support.transition.R.id.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) {
                continue;
            }
            assertEquals(f.getName(), res.getResourceEntryName(f.getInt(null)));
        }
    }

    @Test
    public void rawSoundsOpenByTheirNumbers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int[] numbers = new int[13];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = 2131689472 + i;
            assertEquals("raw", context.getResources().getResourceTypeName(numbers[i]));
        }
        // The URI addresses the raw resource by its bare number, the base plus 7, and only a
        // positive read of its first bytes is checked.
        try (InputStream in = context.getContentResolver()
                .openInputStream(Uri.parse("android.resource://com.brivirel.myclock/2131689479"))) {
            assertTrue(in.read(new byte[16]) > 0);
        }
    }
}
