// Stand-in for Google Analytics v2's Tracker (see EasyTracker): the campaign and referrer of the
// launch, which there is no server to send to.
package com.google.analytics.tracking.android;

public class Tracker {

    public void setCampaign(String campaign) {
    }

    public void setReferrer(String referrer) {
    }
}
