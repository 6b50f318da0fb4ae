/*
 * Builds a CampaignConfig from a server JSON response, streaming it with Android's JsonReader
 * rather than loading the whole document. parse creates a new config in the config field, stores a
 * country code taken from the response headers or the device locale, then reads two top-level
 * keys. One leads through readRoot to settings, name lists, frequency groups, named data sources
 * and an expiry; the other fills the spot map with spots, their campaigns, actions, creatives and
 * filters. Subtrees passed to model parsers (Targeting, Action, Filter, DataSource) are first
 * copied into org.json objects by readObject and readArray. All read methods write into the shared
 * config field, so they only work inside a parse call, and concurrent parse calls on one instance
 * would share that field.
 */
package com.brivirel.am3.network;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.brivirel.am3.filter.Filter;
import com.brivirel.am3.filter.FilterComparator;
import com.brivirel.am3.filter.data.DataSource;
import com.brivirel.am3.model.Campaign;
import com.brivirel.am3.model.CampaignConfig;
import com.brivirel.am3.model.CampaignType;
import com.brivirel.am3.model.SpotType;
import com.brivirel.am3.model.Spot;
import com.brivirel.am3.model.Targeting;
import com.brivirel.am3.model.action.Action;
import com.brivirel.am3.model.action.ActionType;
import com.brivirel.am3.model.creative.Creative;
import com.brivirel.am3.model.creative.CreativeGroup;
import com.brivirel.am3.util.AppInfo;
import com.brivirel.am3.util.Logger2;

import java.io.IOException;
import java.io.Reader;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-call parsing state in one field; the private read methods act as a recursive-descent
 * reader over a single JsonReader. Each read method consumes exactly one JSON value, even when it
 * rejects it, so the enclosing loop stays in step with the stream.
 */
public class ConfigParser {

    /**
     * Config being filled by the current parse call; replaced at the start of every call and read
     * back by readLocalizedValue for its country token.
     */
    private CampaignConfig config;

    /**
     * Takes the country from the APP3GIPCOUNTRYCODE header and falls back to the default Locale's
     * country when the header is absent or empty.
     */
    private String resolveCountry(Headers headers) {
        String region = headers.get("APP3GIPCOUNTRYCODE");
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        return region;
    }

    /**
     * A non-object value is skipped and logged, leaving the config without root data. Unknown keys
     * are skipped, so extra server fields don't break parsing.
     */
    private void readRoot(JsonReader reader) throws IOException, JSONException {
        JsonToken token = reader.peek();
        if (token != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            Logger2.error("Unexpected JSON element");
            return;
        }

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "_49536651f6a04377f1c7b5fd245aa540":
                    readSettings(reader);
                    break;
                case "_dd667cb7231638b8c78779457d1b7fbf":
                    readLocalizedStrings(reader);
                    break;
                case "_180c0bd50cd753a776e01a94304823b9":
                    readNamedFilters(reader);
                    break;
                case "_883845f5e259daac8e92ed9536c6aee3":
                    readTtl(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    /**
     * Replaces the campaign's creative list with a new empty one before reading. A details object
     * without the creatives array therefore leaves an empty list rather than null, and a repeated
     * details key keeps only the last one read.
     */
    private void readCampaignDetails(JsonReader reader, Campaign campaign) throws IOException, JSONException {
        JsonToken token = reader.peek();
        if (token != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            Logger2.error("Unexpected JSON element");
            return;
        }

        reader.beginObject();
        campaign.setCreatives(new LinkedList<CreativeGroup>());
        while (reader.hasNext()) {
            if ("_107d3e3b6298ce0c7d7a408cdbae2529".equals(reader.nextName())) {
                // beginArray throws IllegalStateException if this value isn't an array; parse
                // catches it and returns null for the whole response.
                reader.beginArray();
                while (reader.hasNext()) {
                    CreativeGroup group = readCreative(reader);
                    // readCreative returns null only for non-object elements, which are dropped
                    // here.
                    if (group != null) {
                        campaign.getCreatives().add(group);
                    }
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Expects an array of campaign objects. The spot's list is reset first, so a spot ends up with
     * only the campaigns from the last such key, minus any non-object entries.
     */
    private void readSpotCampaigns(JsonReader reader, Spot spot) throws IOException, JSONException {
        JsonToken token = reader.peek();
        if (token != JsonToken.BEGIN_ARRAY) {
            reader.skipValue();
            Logger2.error("Unexpected JSON element");
            return;
        }

        reader.beginArray();
        spot.setCampaigns(new LinkedList<Campaign>());
        while (reader.hasNext()) {
            Campaign campaign = readCampaign(reader);
            if (campaign != null) {
                spot.getCampaigns().add(campaign);
            }
        }
        reader.endArray();
    }

    /**
     * optDouble yields NaN when the ratio key is missing, so the config's ratio is NaN rather than
     * 0 in that case.
     */
    private void readFrequencies(JSONObject json) throws JSONException {
        config.setRatio(json.optDouble("_c0e260f4f1f0389c7a67016fcd5c93b3"));

        JSONArray frequency = json.optJSONArray("_0c07ce6d49a502148fbaae997095dd8d");
        // Groups and weights are only replaced when the frequency array is present and non-empty;
        // otherwise whatever the config already held stays.
        if (frequency != null && frequency.length() > 0) {
            List<List<CampaignType>> groups = new LinkedList<>();
            Map<CampaignType, Double> weights = new EnumMap<>(CampaignType.class);
            for (int i = 0; i < frequency.length(); i++) {
                // getJSONObject and getJSONArray throw JSONException for a missing or mistyped
                // entry, which aborts the whole parse.
                JSONObject group = frequency.getJSONObject(i);
                JSONArray names = group.getJSONArray("_e9b613892c898a12d578b0686dc052b1");
                double weight = group.optDouble("_c0e260f4f1f0389c7a67016fcd5c93b3");
                List<CampaignType> newGroup = new LinkedList<>();
                // The group is added before its names are checked, so a group whose names all fail
                // CampaignType.fromKey stays as an empty list.
                groups.add(newGroup);
                for (int j = 0; j < names.length(); j++) {
                    CampaignType type = CampaignType.fromKey(names.getString(j));
                    if (type != null) {
                        newGroup.add(type);
                        // Every type in a group gets that group's weight. For
                        // [{names:[a,b],w:0.7},{names:[c],w:0.3}] the result is groups [[A,B],[C]]
                        // and weights {A:0.7, B:0.7, C:0.3}. A type listed in two groups keeps the
                        // later group's weight.
                        weights.put(type, weight);
                    }
                }
            }
            config.setGroups(groups);
            config.setWeights(weights);
        }

    }

    /**
     * Decode number from string
     */
    private void putNumber(JSONObject object, JSONArray array, String name, String value) throws JSONException {
        // Chooses the Java type for a numeric token from its text. Text with a '.' becomes a
        // Double. Otherwise it is parsed as a long and narrowed to int when it fits, so "3" is
        // stored as Integer 3, "3000000000" as Long and "1.5" as Double. Text with an exponent but
        // no '.', such as "1e5", reaches Long.parseLong and throws NumberFormatException. Exactly
        // one of object and array is expected to be non-null; object wins when both are given.
        if (value.indexOf('.') != -1) {
            double number = Double.parseDouble(value);
            if (object != null) {
                object.put(name, number);
            } else {
                array.put(number);
            }
        } else {
            long number = Long.parseLong(value);
            if (number > Integer.MAX_VALUE || number < Integer.MIN_VALUE) {
                if (object != null) {
                    object.put(name, number);
                } else {
                    array.put(number);
                }
            } else {
                if (object != null) {
                    object.put(name, (int) number);
                } else {
                    array.put((int) number);
                }
            }
        }
    }

    private void readLocalizedStrings(JsonReader reader) throws IOException, JSONException {
        // The whole value is copied into a JSONObject because two parts are read from it: the name
        // lists here and the frequency data in readFrequencies.
        JSONObject json = readObject(reader);
        if (json == null) {
            return;
        }
        JSONObject baseAndStrings = json.optJSONObject("_88c478da17a7ea5969cf2a891b018458");
        if (baseAndStrings != null) {
            // Name lists are keyed by the app's base version name, so only the list for the
            // running version is kept.
            JSONArray names = baseAndStrings.optJSONArray(AppInfo.getInstance().getBaseVersionName());
            if (names != null && names.length() > 0) {
                List<String> list = new LinkedList<>();
                for (int i = 0; i < names.length(); i++) {
                    String name = names.optString(i);
                    if (name != null) {
                        list.add(name);
                    }
                }
                // Names are set only when a non-empty list exists for this version; otherwise the
                // config keeps its previous names.
                config.setNames(list);
            }
        }
        // Runs even when no name list matched, so frequency data is read independently of the
        // names.
        readFrequencies(json);
    }

    /**
     * JSON null values for the flags give false or 0 through readBoolean and readInt instead of
     * throwing.
     */
    private void readSettings(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            Logger2.error("Unexpected JSON element");
            return;
        }

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "_a8eea4a6ca3029719c9daa2c84ad5276":
                    config.setActive(readBoolean(reader));
                    break;
                case "_c4c4be212b5089582d8dcbd7110ae70a":
                    // The 1000L literal makes the multiplication long, so large second counts
                    // don't overflow int. For example, 90 becomes 90000.
                    config.setUpdatedTime(readInt(reader) * 1000L); // Converting seconds to milliseconds
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    /**
     * Replaces the spot map with a new HashMap. Spots go in under spot.getKey(), and a later spot
     * with an equal key replaces the earlier one.
     */
    private void readSpotMap(JsonReader reader) throws IOException, JSONException {
        JsonToken token = reader.peek();
        if (token != JsonToken.BEGIN_ARRAY) {
            reader.skipValue();
            Logger2.error("Unexpected JSON element");
            return;
        }

        reader.beginArray();
        config.setSpots(new HashMap<String, Spot>());
        while (reader.hasNext()) {
            Spot spot = readSpot(reader);
            if (spot != null) {
                config.getSpots().put(spot.getKey(), spot);
            }
        }
        reader.endArray();
    }

    /**
     * A spot is returned even when none of its known keys appear, so callers get a Spot with
     * default fields rather than null for an empty object.
     */
    private Spot readSpot(JsonReader reader) throws IOException, JSONException {
        JsonToken token = reader.peek();
        if (token != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            Logger2.error("Unexpected JSON element");
            return null;
        }

        Spot spot = new Spot();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "_bb332f92d5051947bd89a521c079b580":
                    readSpotCampaigns(reader, spot);
                    break;
                case "_47616d45a4af9cd594bd0f3ef4ffe8ee":
                    // Targeting is only set when the value is an object; any other value is
                    // skipped and the spot keeps its default targeting.
                    JSONObject params = readObject(reader);
                    if (params != null) {
                        spot.setTargeting(Targeting.parse(params));
                    }
                    break;
                case "_7a8c798fc71d99c3854e4ac842af3e9e":
                    spot.setEnabled(readBoolean(reader));
                    break;
                case "_a4fea73c3bf1e267ebe8cbbba0944582":
                    spot.setName(readString(reader));
                    break;
                case "_8038afedb5daa222b23f6be0b6f00b95":
                    spot.setType(SpotType.fromKey(readString(reader)));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return spot;
    }

    /**
     * Campaign priority and weight come from per-country maps, resolved against the token that
     * parse stored on the config before reading started.
     */
    private Campaign readCampaign(JsonReader reader) throws IOException, JSONException {
        JsonToken token = reader.peek();
        if (token != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            Logger2.error("Unexpected JSON element");
            return null;
        }

        reader.beginObject();
        Campaign campaign = new Campaign();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "_30b3768f62d6f3c6b528734dbacaabaa":
                    campaign.setId(readString(reader));
                    break;
                case "_9b07293293de22e1e1f6e9996188acbf":
                    campaign.setTag(readString(reader));
                    break;
                case "_7532090c9121b6a1029caaca1364b805":
                    campaign.setName(readString(reader));
                    break;
                case "_965a992a35ca6e409f4094562bc61fb6":
                    campaign.setSubtitle(readString(reader));
                    break;
                case "_8038afedb5daa222b23f6be0b6f00b95":
                    campaign.setType(CampaignType.fromKey(readString(reader)));
                    break;
                case "_b68478de4269c9a9e13c882fef61115f":
                    campaign.setPriority(readLocalizedValue(reader));
                    break;
                case "_f826394a3af6aeba1d305fe450b7ec5f":
                    campaign.setWeight(readLocalizedValue(reader));
                    break;
                case "_7c3ed1a4e1832bc31c1447eb3af7bb2c":
                    campaign.setActions(readActions(reader));
                    break;
                case "_c72f12dff264d5aae66637b3bf171cca":
                    readCampaignDetails(reader, campaign);
                    break;
                case "_180c0bd50cd753a776e01a94304823b9":
                    campaign.setFilters(readFilters(reader));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return campaign;
    }

    /**
     * The map is created lazily, so an object with no parseable actions returns null, not an empty
     * map. Each member name selects the ActionType, and Action.parseOfType builds the action from
     * the member's object. Entries whose value is not an object, or whose parse returns null, are
     * dropped.
     */
    private Map<ActionType, Action> readActions(JsonReader reader) throws IOException, JSONException {
        JsonToken token = reader.peek();
        if (token != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            Logger2.error("Unexpected JSON element");
            return null;
        }

        Map<ActionType, Action> map = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            JSONObject action = readObject(reader);
            if (action != null) {
                ActionType type = ActionType.fromKey(name);
                Action act = Action.parseOfType(type, action);
                if (act != null) {
                    if (map == null) {
                        map = new EnumMap<>(ActionType.class);
                    }
                    map.put(type, act);
                }
            }
        }
        reader.endObject();
        return map;
    }

    /**
     * The creative map replaces the group's creatives only when readCreativeMap returns a map, so
     * a non-object value leaves the group's earlier creatives in place.
     */
    private CreativeGroup readCreative(JsonReader reader) throws IOException, JSONException {
        JsonToken token = reader.peek();
        if (token != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            Logger2.error("Unexpected JSON element");
            return null;
        }

        reader.beginObject();
        CreativeGroup group = new CreativeGroup();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "_10b04ba054d027fe01ecc238853a758f":
                    group.setName(readString(reader));
                    break;
                case "_a2fee7ddc664885f256991226cb96ed0":
                    Map<String, List<Creative>> creatives = readCreativeMap(reader);
                    if (creatives != null) {
                        group.setCreatives(creatives);
                    }
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return group;
    }

    /**
     * Maps each country key, lowercased, to the creatives parsed from its array. Keys that differ
     * only in case collapse to one entry, with the later array replacing the earlier. A country
     * whose array yields nothing still gets an empty list.
     */
    private Map<String, List<Creative>> readCreativeMap(JsonReader reader) throws IOException, JSONException {
        JsonToken token = reader.peek();
        if (token != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            Logger2.error("Unexpected JSON element");
            return null;
        }

        reader.beginObject();
        Map<String, List<Creative>> creatives = new HashMap<>();
        while (reader.hasNext()) {
            String country = reader.nextName();
            List<Creative> countryCreatives = new LinkedList<>();
            creatives.put(country.toLowerCase(), countryCreatives);
            // Each member value must be an array; any other token makes beginArray throw and fails
            // the whole parse.
            reader.beginArray();
            while (reader.hasNext()) {
                JSONObject creative = readObject(reader);
                if (creative != null) {
                    // The result of Action.parse is cast to Creative; a non-Creative result throws
                    // ClassCastException, which parse catches.
                    Creative c = (Creative) Action.parse(creative);
                    if (c != null) {
                        countryCreatives.add(c);
                    }
                }
            }
            reader.endArray();
        }
        reader.endObject();
        return creatives;
    }

    /**
     * Keys keep the case the server sent, which is why readLocalizedValue tries both upper and
     * lower case. A JSON null value is stored as 0 through readDouble.
     */
    private Map<String, Double> readDoubleMap(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            Logger2.error("Unexpected JSON element");
            return null;
        }

        reader.beginObject();
        Map<String, Double> map = new HashMap<>();
        while (reader.hasNext()) {
            String country = reader.nextName();
            double weight = readDouble(reader);
            map.put(country, weight);
        }
        reader.endObject();
        return map;
    }

    /**
     * Returns null for JSON null instead of letting nextString throw. Any other token type is
     * handed to nextString as is.
     */
    private String readString(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token != JsonToken.NULL) {
            return reader.nextString();
        } else {
            reader.skipValue();
            return null;
        }
    }

    /**
     * Returns 0 for JSON null. Non-numeric tokens make nextInt throw NumberFormatException or
     * IllegalStateException.
     */
    private int readInt(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token != JsonToken.NULL) {
            return reader.nextInt();
        } else {
            reader.skipValue();
            return 0;
        }
    }

    /**
     * Returns 0 for JSON null, so a null expiry is indistinguishable from an explicit 0.
     */
    private long readLong(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token != JsonToken.NULL) {
            return reader.nextLong();
        } else {
            reader.skipValue();
            return 0;
        }
    }

    /**
     * Returns 0 for JSON null; readDoubleMap relies on this to store a number for every key.
     */
    private double readDouble(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token != JsonToken.NULL) {
            return reader.nextDouble();
        } else {
            reader.skipValue();
            return 0;
        }
    }

    /**
     * Returns false for JSON null, so a null flag reads the same as an explicit false.
     */
    private boolean readBoolean(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token != JsonToken.NULL) {
            return reader.nextBoolean();
        } else {
            reader.skipValue();
            return false;
        }
    }

    /**
     * Copies one JSON object from the stream into a JSONObject. Numbers are read as text and
     * passed to putNumber to keep the int, long and double split. Nested objects and arrays
     * recurse. JSON null members fall to the default branch and are skipped, so the key is absent
     * rather than mapped to JSONObject.NULL.
     */
    private JSONObject readObject(JsonReader reader) throws IOException, JSONException {
        JsonToken token = reader.peek();
        if (token != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            Logger2.error("Unexpected JSON element");
            return null;
        }

        token = reader.peek();
        if (token == JsonToken.BEGIN_OBJECT) {
            JSONObject object = new JSONObject();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                token = reader.peek();
                switch (token) {
                    case NUMBER:
                        putNumber(object, null, name, reader.nextString());
                        break;
                    case BOOLEAN:
                        object.put(name, reader.nextBoolean());
                        break;
                    case STRING:
                        object.put(name, reader.nextString());
                        break;
                    case BEGIN_OBJECT:
                        JSONObject newObject = readObject(reader);
                        if (newObject != null) {
                            object.put(name, newObject);
                        }
                        break;
                    case BEGIN_ARRAY:
                        JSONArray newArray = readArray(reader);
                        if (newArray != null) {
                            object.put(name, newArray);
                        }
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            return object;
        } else {
            throw new JSONException("No object");
        }
    }

    /**
     * Copies one JSON array the same way readObject copies an object. Null elements are skipped
     * rather than stored, so later elements shift down: [1, null, 2] becomes [1, 2].
     */
    private JSONArray readArray(JsonReader reader) throws IOException, JSONException {
        JsonToken token = reader.peek();
        if (token != JsonToken.BEGIN_ARRAY) {
            reader.skipValue();
            Logger2.error("Unexpected JSON element");
            return null;
        }

        JSONArray array = new JSONArray();
        reader.beginArray();
        while (reader.hasNext()) {
            token = reader.peek();
            switch (token) {
                case NUMBER:
                    putNumber(null, array, null, reader.nextString());
                    break;
                case BOOLEAN:
                    array.put(reader.nextBoolean());
                    break;
                case STRING:
                    array.put(reader.nextString());
                    break;
                case BEGIN_OBJECT:
                    JSONObject newObject = readObject(reader);
                    if (newObject != null) {
                        array.put(newObject);
                    }
                    break;
                case BEGIN_ARRAY:
                    JSONArray newArray = readArray(reader);
                    if (newArray != null) {
                        array.put(newArray);
                    }
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endArray();
        return array;
    }

    /**
     * A non-object element throws JSONException and fails the whole parse. Elements that
     * Filter.parse rejects are dropped without failing. An empty array returns null because the
     * list is created only when the first element is read.
     */
    private List<Filter> readFilters(JsonReader reader) throws IOException, JSONException {
        JsonToken token = reader.peek();
        if (token != JsonToken.BEGIN_ARRAY) {
            reader.skipValue();
            Logger2.error("Unexpected JSON element");
            return null;
        }

        List<Filter> list = null;
        reader.beginArray();
        while (reader.hasNext()) {
            JSONObject json = readObject(reader);
            if (json != null) {
                if (list == null) {
                    list = new LinkedList<>();
                }
                Filter filter = Filter.parse(json);
                if (filter != null) {
                    list.add(filter);
                }
            } else {
                throw new JSONException("Filter parsing is failed");
            }
        }
        if (list != null) {
            // Sorting happens once after all filters are read, so the campaign stores them in
            // FilterComparator order rather than server order.
            Collections.sort(list, new FilterComparator());
        }
        reader.endArray();
        return list;
    }

    /**
     * Each member name is passed to DataSource.parse along with its object and is also the map
     * key. Entries that fail to parse are dropped.
     */
    private void readNamedFilters(JsonReader reader) throws IOException, JSONException {
        JsonToken token = reader.peek();
        if (token != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            Logger2.error("Unexpected JSON element");
            return;
        }

        Map<String, DataSource> map = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name  = reader.nextName();
            JSONObject object = readObject(reader);
            if (object != null) { // DataSource
                DataSource f = DataSource.parse(object, name);
                if (f != null) {
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    map.put(name, f);
                }
            }
        }
        reader.endObject();
        // Called even when nothing was parsed, in which case the config's data sources are set to
        // null.
        config.setDataSources(map);
    }

    /**
     * Picks this device's value from a per-country map. It tries the token in upper case, then
     * lower case, then "WW" and "ww". For a map {"us":2.0, "WW":1.0}, token "US" misses "US", hits
     * "us" and returns 2.0, while token "DE" falls through to "WW" and returns 1.0. A missing
     * match or a non-object value gives NaN.
     */
    private double readLocalizedValue(JsonReader reader) throws IOException {
        Map<String, Double> map = readDoubleMap(reader);
        if (map == null) {
            return Double.NaN;
        } else {
            Double weight;
            String country = config.getToken();
            weight = map.get(country.toUpperCase());
            if (weight == null) {
                weight = map.get(country.toLowerCase());
                if (weight == null) {
                    weight = map.get("WW".toUpperCase());
                    if (weight == null) {
                        weight = map.get("WW".toLowerCase());
                    }
                }
            }
            return weight == null ? Double.NaN : weight;
        }
    }

    /**
     * Only the one known key sets the expiry, stored as the raw long with no unit conversion,
     * unlike the updated time in readSettings. The expiry is left unset when that key is absent.
     */
    private void readTtl(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            Logger2.error("Unexpected JSON element");
            return;
        }
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("_caf087c75199f311d7c8e97b1a02cd5e".equals(name)) {
                config.setExpiry(readLong(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Parse response from server into config object
     *
     * @param headers Http headers providing the country code
     * @param reader content source
     * @return CampaignConfig instance, or null if parsing failed
     */
    public CampaignConfig parse(Headers headers, Reader reader) {
        resolveCountry(headers);
        CampaignConfig config = null;
        try {
            // Lenient mode accepts JSON that strict parsing would reject, such as unquoted names
            // or extra top-level values.
            JsonReader jsonReader = new JsonReader(reader);
            jsonReader.setLenient(true);
            // A fresh config per call means no spots or settings carry over from an earlier parse.
            this.config = new CampaignConfig();
            // The token must be set before any spot is read, because readCampaign resolves
            // priority and weight through readLocalizedValue.
            this.config.setToken(resolveCountry(headers));
            // The response must be a JSON object; any other top-level value throws and parse
            // returns null.
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                switch (jsonReader.nextName()) {
                    case "_f7447be0c05d68e1efdd483c8da3b73b":
                        readRoot(jsonReader);
                        break;
                    case "_dd667cb7231638b8c78779457d1b7fbf":
                        readSpotMap(jsonReader);
                        break;
                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
            jsonReader.endObject();
            // The result is assigned only after the closing brace is consumed, so any exception
            // during reading leaves the returned value null.
            config = this.config;
        } catch (Exception e) {
            // Every exception type is caught, including IllegalStateException from unexpected
            // tokens, NumberFormatException from putNumber and JSONException from the filter and
            // frequency readers. Each one is logged and turned into a null result.
            Logger2.logError(e);
        }
        return config;
    }

}
