/*
 * Base type for named data sources, with a factory that chooses the subclass by name.
 */
package com.brivirel.am3.filter.data;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataSource {
    public DataSource(JSONObject obj) {

    }

    public static DataSource parse(JSONObject obj, String name) throws JSONException {
        DataSource register = null;
        // Only "stingyUsers" and "serverData" are known; any other name returns null, and a null
        // name throws NullPointerException from the switch.
        switch (name) {
            case "stingyUsers":
                register = new StingyUsersSource(obj);
                break;
            case "serverData":
                register = new ServerDataSource(obj);
                break;
        }
        return register;
    }
}
