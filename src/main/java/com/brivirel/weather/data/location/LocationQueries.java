/*
 * Gson-mapped holder for five groups of location query entries. Each group is a string-to-string
 * map bound to the JSON key in its annotation. Every map starts empty, so a key absent from the
 * JSON leaves an empty map rather than null.
 */
package com.brivirel.weather.data.location;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocationQueries {

    @SerializedName("directlocation")
    public Map<String, String> directLocation = new LinkedHashMap<>();

    @SerializedName("reverselocation")
    public Map<String, String> reverseLocation = new LinkedHashMap<>();

    @SerializedName("postcodelocation")
    public Map<String, String> postcodeLocation = new LinkedHashMap<>();

    @SerializedName("locationbyid")
    public Map<String, String> locationById = new LinkedHashMap<>();

    @SerializedName("locationbyautocomplete")
    public Map<String, String> locationByAutocomplete  = new LinkedHashMap<>();

}
