/*
 * Defines the fixed-name event that session property snapshots are attached to.
 */
package com.brivirel.android.event.session;

import com.brivirel.android.event.AppEvent;

class SessionPropertiesEvent extends AppEvent {

    SessionPropertiesEvent() {
        super("Session Properties");
    }
}
