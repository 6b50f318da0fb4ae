package com.brivirel.myclockfree.premium;

import android.os.Looper;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers of the premium part. Paid is set here alone: the billing stand-in never sells.
 */
final class Premium {

    private Premium() {
    }

    /** Billing that reports the ads removed, as after a completed purchase. */
    private static class PaidBillingProcessor extends BillingProcessor {
        PaidBillingProcessor(ClockApplication app) {
            super(app, null, null);
        }

        @Override
        public boolean isPurchased(String productId) {
            return Const.removeAdsSku.equals(productId);
        }
    }

    static void setPaid(ClockApplication app) throws Exception {
        set(ClockApplication.class, app, "billingProcessor", new PaidBillingProcessor(app));
    }

    /** Drops a singleton that still holds an earlier test's application. */
    static void reset(Class<?> type, String field) throws Exception {
        set(type, null, field, null);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
