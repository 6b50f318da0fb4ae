/*
 * Decides whether an ad spot exists and whether it may be shown now. findSpot resolves a spot from
 * the config's spot map, and pruneSpots clears campaigns from disabled or listed ad spots.
 * canShowSpot checks a spot's targeting rule against session launch counts, local-day gaps and
 * recent show counts read from InventoryStore and ShowStore. It holds a DatabaseManager reference
 * for the whole check and releases it in finally, on every return path.
 */
package com.brivirel.am3.engine;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivirel.am3.model.CampaignConfig;
import com.brivirel.am3.model.MessageEvent;
import com.brivirel.am3.model.Spot;
import com.brivirel.am3.model.SpotType;
import com.brivirel.am3.model.Targeting;
import com.brivirel.am3.stats.SessionPrefs;
import com.brivirel.am3.storage.DatabaseManager;
import com.brivirel.am3.storage.InventoryStore;
import com.brivirel.am3.storage.ShowStore;
import com.brivirel.am3.util.AppInfo;
import com.brivirel.am3.util.Logger2;

import java.util.Map;
import java.util.TimeZone;

public class SpotRules {

    // Number of local calendar days between the timestamp and now
    private static int daysSince(long timestamp) {
        long now = System.currentTimeMillis();
        // A timestamp at or after now gives 0 rather than a negative count.
        if (timestamp >= now) {
            return 0;
        }
        int offset = TimeZone.getDefault().getOffset(now);
        // Both times are shifted by the current zone offset before dividing by a day's
        // milliseconds, so the result counts local midnights crossed: with offset +2h, 23:00 local
        // and 01:00 local the next day give 1 although only two hours passed.
        return (int) ((now + offset) / 86400000L - (offset + timestamp) / 86400000L);
    }

    /**
     * byIndex is keyed by clickCount + 1, so an inventory with 2 clicks looks up key 3; with no
     * map or no entry the secondary rule applies, and that may itself be null.
     */
    private static Targeting.Range findNextRule(Targeting.Selector selector, MessageEvent inventory) {
        Targeting.Range rule = null;
        if (selector.byIndex != null) {
            rule = selector.byIndex.get(inventory.getClickCount() + 1);
        }
        if (rule == null) {
            rule = selector.secondary;
        }
        return rule;
    }

    /**
     * Mutates config in place: an inactive config loses its whole spot map, while an active one
     * keeps its spots but clears campaigns of each disabled spot and of each AD spot named in
     * getNames.
     */
    public static void pruneSpots(CampaignConfig config, String choice) {
        Map<String, Spot> spots = config.getSpots();
        if (spots == null || spots.isEmpty()) {
            return;
        }
        if (!config.isActive()) {
            config.setSpots(null);
        } else {
            for (String key : spots.keySet()) {
                Spot spot = spots.get(key);
                if (!spot.isEnabled()) {
                    spot.setCampaigns(null);
                }
            }
            if (config.getNames() != null) {
                for (String name : config.getNames()) {
                    Spot spot = spots.get(Spot.buildValue(SpotType.AD, name));
                    if (spot != null) {
                        spot.setCampaigns(null);
                    }
                }
            }
        }
    }

    /**
     * A rule.start of 0 passes on the same day.
     */
    private static boolean isRuleDaysMet(long start, Targeting.Range rule) {
        return daysSince(start) >= rule.start;
    }

    /**
     * Only AD lookups can match, and null entries in the list are skipped.
     */
    public static boolean containsAdSpot(CampaignConfig config, SpotType type, String name) {
        if (type == SpotType.AD && config.getNames() != null) {
            for (String spot : config.getNames()) {
                if (spot != null && spot.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean canShowSpot(Spot spot, MessageSession event) {
        boolean canShow = true;
        Targeting targeting = spot.getTargeting();
        if (targeting == null) {
            return canShow;
        }
        Targeting.Selector selector = targeting.findSelector(event.getServerConfig().getToken());
        if (selector == null) {
            return canShow;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        try {
            ApiConfig apiConfig = event.getApiConfig();
            SessionPrefs session = event.getSession();
            MessageEvent inventory = InventoryStore.getInventoryLocked(spot.getKey(), apiConfig.getSecret());
            if (inventory == null) {
                inventory = MessageEvent.create(spot.getKey(), apiConfig.getSecret(), AppInfo.getInstance());
            }
            if (inventory.getClickCount() == 0) {
                // Before any click, primary.start is the minimum local days since the first show
                // and primary.end the minimum launch count; both must hold.
                canShow = isRuleDaysMet(session.getFirstShowTime(), selector.primary) &&
                        session.getLaunchCount() >= selector.primary.end;
            } else {
                Targeting.Range rule = findNextRule(selector, inventory);
                if (rule == null) {
                    canShow = false;
                } else if (rule.end == 0 || session.getLaunchCount() - inventory.getWeight() >= rule.end) {
                    // Step 0 allows a show only when start is also 0; any other start is logged
                    // and blocks.
                    if (rule.step == 0) {
                        if (rule.start != 0) {
                            canShow = false;
                            Logger2.warn("Inventory of spot %s contains incorrect condition", spot.computeKey());
                        }
                    } else {
                        if (rule.start == 0) {
                            canShow = false;
                            Logger2.warn("Inventory of spot '%s' contains incorrect condition", spot.computeKey());
                        } else if (rule.step == 1) {
                            // Step 1 is a day gap: rule.start local days since the inventory
                            // timestamp.
                            return isRuleDaysMet(inventory.getTimestamp(), rule);
                        } else {
                            // Larger steps cap shows per window: start 3, step 2 allows a show
                            // only while fewer than 2 shows are newer than now minus 3 days.
                            long timestamp = System.currentTimeMillis() - rule.start * 86400000L;
                            canShow = ShowStore.countShows(db, spot.getKey(), apiConfig.getSecret(), timestamp) < rule.step;
                        }
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception ex) {
            // Any exception denies the show instead of propagating.
            canShow = false;
            Logger2.logError(ex);
        } finally {
            DatabaseManager.getInstance().release();
        }
        return canShow;
    }

    public static Spot findSpot(CampaignConfig config, SpotType type, String name) {
        if (type != SpotType.AUTO && TextUtils.isEmpty(name)) {
            return null;
        }
        if (config.getSpots() == null) {
            Logger2.debug("Config does not contain spots");
            return null;
        }
        Spot spot = config.getSpots().get(Spot.buildValue(type, name));
        if (spot == null && type == SpotType.AD) {
            // An AD name with no exact entry falls back to the "*" spot.
            spot = config.getSpots().get(Spot.buildValue(type, "*"));
        }
        if (spot == null) {
            Logger2.debug("Spot \"%s\" not found", Spot.buildLabel(type, name));
            return null;
        }
        return spot;
    }
}
