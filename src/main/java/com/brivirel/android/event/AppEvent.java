/*
 * Base for named analytics events that carry an optional Bundle of string values. Subclasses fill
 * mData directly, and register hands the event to an EventLogger.
 */
package com.brivirel.android.event;

import android.os.Bundle;

public abstract class AppEvent {

    protected static final String DEFAULT = "Default";

    protected static final String OTHER = "Other";

    protected Bundle mData;

    private String mName;

    public AppEvent(String name) {
        mName = name;
    }

    /**
     * Copies each child entry into this event as a string and creates the bundle if needed, so
     * hasData becomes true even for a child without data. A key present in both ends up with the
     * child's value.
     */
    public void attach(AppEvent child) {
        if (mData == null) {
            mData = new Bundle();
        }

        if (child.hasData()) {
            Bundle data = child.getData();
            assert data != null;
            for (String key : data.keySet()) {
                mData.putString(key, String.valueOf(data.get(key)));
            }
        }
    }

    public Bundle getData() {
        return mData;
    }

    public String getName() {
        return mName;
    }

    public boolean hasData() {
        return mData != null;
    }

    /**
     * EventLogger.log is package-private, so subclasses in other packages log through this method.
     */
    public void register(EventLogger logger) {
        logger.log(this);
    }

    @Override
    public String toString() {
        return "AppEvent{" +
                "mName='" + mName + '\'' +
                ", mData=" + mData +
                '}';
    }
}
