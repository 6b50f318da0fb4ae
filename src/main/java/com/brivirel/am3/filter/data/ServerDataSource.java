/*
 * Holds a server-supplied string and an enabled flag, both read from JSON.
 */
package com.brivirel.am3.filter.data;

import org.json.JSONObject;

public class ServerDataSource extends DataSource {
    private boolean enabled;
    private String serverData;

    public ServerDataSource(JSONObject obj) {
        super(obj);
        // optString yields an empty string and optBoolean yields false when the keys are absent.
        this.serverData = obj.optString("_a4fea73c3bf1e267ebe8cbbba0944582");
        this.enabled = obj.optBoolean("_1ddfcace422e50774c59a3cabba3947a");
    }

    public String getServerData() {
        return serverData;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
