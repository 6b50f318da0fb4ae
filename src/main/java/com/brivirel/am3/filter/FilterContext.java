package com.brivirel.am3.filter;

import com.brivirel.am3.engine.MessageSession;
import com.brivirel.am3.model.Spot;

/**
 * What the filters of one spot call may look at.
 */
public class FilterContext {
    private MessageSession session;

    public FilterContext(Spot spot, MessageSession session, boolean isForced) {
        this.session = session;
    }

    public MessageSession getContext() {
        return session;
    }

    /**
     * The preferences the server data is saved under (see ConfigClient.updateServerData).
     */
    public String getPrefsName() {
        return session.getApiConfig().getApplicationCode();
    }
}
