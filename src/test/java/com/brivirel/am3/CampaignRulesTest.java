/*
 * Checks, against the session of a freshly started SDK, how campaign filters parsed from JSON
 * evaluate and how a custom spot's targeting allows or blocks a show. Before each test the plain
 * config is served and an activity is built, which brings the SDK to READY; the session it then
 * holds is what every filter and targeting rule reads. The show helper records one spot call and
 * its show, so the assertions after each call see one more past show and must stay in their order.
 */
package com.brivirel.am3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brivirel.am3.engine.MessageSession;
import com.brivirel.am3.engine.SessionManager;
import com.brivirel.am3.engine.SpotRules;
import com.brivirel.am3.filter.Filter;
import com.brivirel.am3.filter.FilterContext;
import com.brivirel.am3.model.Spot;
import com.brivirel.am3.model.SpotType;
import com.brivirel.am3.model.Targeting;
import com.brivirel.am3.storage.InventoryStore;
import com.brivirel.am3.util.NamedPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Campaign filters and spot targeting, in the first session of a fresh install (SDK 35, library
 * version 1.1.17).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Am3TestApp.class)
public class CampaignRulesTest {
    private MessageSession session;

    @Before
    public void startSession() throws Exception {
        // The config has to be served before the activity is built, because building it starts the
        // session that fetches the config.
        Am3TestApp.serve("plain.json");
        Robolectric.buildActivity(Activity.class).setup();
        // Waiting for READY ensures getSession below returns the session begun by this activity.
        Am3TestApp.await(() -> AmSdk.getState() == AmState.READY);
        session = SessionManager.getInstance().getSession();
    }

    /** The config's keys written short: T type, V values, N numerating, K key, F filter(s), E end. */
    private static JSONObject json(String text) throws Exception {
        // Single quotes become double quotes first, so each short key then reads as a quoted token
        // and is swapped for the config's own key; only exact quoted tokens match, so NOT is not
        // touched by the N swap, and a key already written in full passes through unchanged.
        return new JSONObject(text.replace('\'', '"').replace("'T'", "").replace("\"T\"", "\"_8038afedb5daa222b23f6be0b6f00b95\"")
                .replace("\"V\"", "\"_f416acac40b00cabb678b28312cf4819\"").replace("\"N\"", "\"_2ad44a4b687ec42628ef236d57eb5989\"")
                .replace("\"K\"", "\"_f5c58832b596454074cd654d0a1a79a9\"").replace("\"F\"", "\"_180c0bd50cd753a776e01a94304823b9\"")
                .replace("\"NOT\"", "\"_371cd917a56275c7a2ea2e0871af5a84\"").replace("\"E\"", "\"_468ab91def30b21de820b03e8b94c1de\"")
                .replace("\"SEL\"", "\"_778dea8c7d93846c6be00261000100c2\"").replace("\"DEF\"", "\"_4c2489de236d3d8eb0d21a57f1568f63\"")
                .replace("\"P\"", "\"_7c4c31217c8fd271792fb0207da0cefd\"").replace("\"Q\"", "\"_f53503f86380d606e81d9212dfefb26d\"")
                .replace("\"BY\"", "\"_fe3545795600742fe6b2783314664522\"").replace("\"s\"", "\"_71e2d26c3825d6b62af1165d381170fa\"")
                .replace("\"e\"", "\"_d7141e70032654fbddad6894c5464775\"").replace("\"n\"", "\"_a5ded866586926c4e8a56cd1b56ea6d2\""));
    }

    private boolean matches(String filter) throws Exception {
        // The context carries the running session, so OS level, session counts and stored keys all
        // come from this install.
        return Filter.parse(json(filter)).apply(null, new FilterContext(null, session, true));
    }

    @Test
    public void valueFiltersCompareByTheirOperator() throws Exception {
        // At SDK 35, os>=30 holds and os<30 fails; with two values, == passes if any one equals
        // 35, and != fails as soon as one does, so 20 and 30 pass.
        assertTrue(matches("{'T':'os>=','V':[30]}"));
        assertFalse(matches("{'T':'os<','V':[30]}"));
        assertTrue(matches("{'T':'os==','V':[20,35]}"));
        assertFalse(matches("{'T':'os!=','V':[20,35]}"));
        assertTrue(matches("{'T':'os!=','V':[20,30]}"));
        // Versions compare part by part: 1.1.17 is above 1.1.9 because 17 > 9, although it sorts
        // below as text, and it is not above 1.2.
        assertTrue(matches("{'T':'sdk>','V':['1.1.9']}"));
        assertFalse(matches("{'T':'sdk>','V':['1.2']}"));
        // In the first session the absolute count is 1 and the per-version count is not above 1;
        // the weekly count fails even >= 0.
        assertTrue(matches("{'T':'session==','N':'absolute','V':[1]}"));
        assertFalse(matches("{'T':'session>','N':'version','V':[1]}"));
        assertFalse(matches("{'T':'session>=','N':'weekly','V':[0]}"));
        // key== compares the value stored under K in these prefs; a key never saved fails, and
        // key!= with no K fails as well.
        NamedPrefs.getInstance("clock-test").save(new JSONObject("{\"plan\":\"gold\"}"));
        assertTrue(matches("{'T':'key==','K':'plan','V':['gold']}"));
        assertFalse(matches("{'T':'key==','K':'trial','V':['gold']}"));
        assertFalse(matches("{'T':'key!=','V':['gold']}"));
    }

    @Test
    public void timeAndNestedFilters() throws Exception {
        // Times are in seconds: a window from a minute ago to a minute ahead passes, an end
        // already past fails, and an end of 0 sets no end.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(matches("{'T':'time','_7c4c31217c8fd271792fb0207da0cefd':" + (now - 60) + ",'E':" + (now + 60) + "}"));
        assertFalse(matches("{'T':'time','E':" + (now - 60) + "}"));
        assertTrue(matches("{'T':'time','E':0}"));
        // not turns the long-expired end of 1 into a pass; and needs every member to pass, so one
        // expired member, or an expired one alone, fails it.
        assertTrue(matches("{'T':'not','NOT':{'T':'time','E':1}}"));
        assertFalse(matches("{'T':'and','F':[{'T':'time','E':1},{'T':'os>','V':[1]}]}"));
        assertTrue(matches("{'T':'and','F':[{'T':'time','E':0},{'T':'os>','V':[1]}]}"));
        assertFalse(matches("{'T':'and','F':[{'T':'time','E':1}]}"));
        // An unknown type parses to null, not to a filter that fails.
        assertNull(Filter.parse(json("{'T':'weather'}")));
    }

    private boolean canShow(String targeting) throws Exception {
        Spot spot = new Spot();
        spot.setType(SpotType.CUSTOM);
        spot.setName("rules");
        // The tested P or Q rules sit beside an empty SEL inside DEF, on a new custom spot named
        // rules each time.
        spot.setTargeting(Targeting.parse(json("{'DEF':{'SEL':{}," + targeting + "}}")));
        return SpotRules.canShowSpot(spot, session);
    }

    /** A spot call, then its show, as MessageSession and MessageActivity record them. */
    private void show() {
        // The call is recorded by name and type and again under the combined name customrules,
        // which the inventory read for the show then uses.
        session.getPlacementTracker().trackPlacement("rules", SpotType.CUSTOM);
        session.getPlacementTracker().trackPlacement("customrules");
        InventoryStore.getInventoryLocked("customrules", Am3TestApp.SECRET);
    }

    @Test
    public void spotTargetingLimitsShows() throws Exception {
        // before the first show: days since the first session, and launches
        assertTrue(canShow("'P':{'s':0,'e':1}"));
        assertFalse(canShow("'P':{'s':0,'e':2}"));
        assertFalse(canShow("'P':{'s':1,'e':0}"));
        show();
        // later shows: at most n in s days, s days apart (n 1), launches since the last show
        assertTrue(canShow("'Q':{'s':1,'n':2}"));
        assertFalse(canShow("'Q':{'s':1,'n':1}"));
        assertFalse(canShow("'Q':{'s':1,'n':2,'e':1}"));
        assertTrue(canShow("'Q':{'s':0,'n':0}"));
        assertFalse(canShow("'Q':{'s':2,'n':0}"));
        // A BY entry keyed 2 with n 1 blocks where the same Q alone passed, so it is the rule
        // applied here; P fails once any show exists.
        assertFalse(canShow("'Q':{'s':1,'n':2},'BY':{'2':{'s':1,'n':1}}"));
        assertFalse(canShow("'P':{'s':0,'e':0}"));
        show();
        // The second show fills the n 2 that passed before.
        assertFalse(canShow("'Q':{'s':1,'n':2}"));
    }
}
