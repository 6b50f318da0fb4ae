// Stand-in for the Crashlytics Answers SDK's custom event.
package com.crashlytics.android.answers;

public class CustomEvent {

    private final String name;

    public CustomEvent(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }
}
