/*
 * Runs whole message flows end to end: a config is served, an app activity starts the session, the
 * SDK asks it to start MessageActivity, and the test starts that activity from the recorded
 * intent. Tests then check the dialog the activity shows, the intents its buttons fire, which
 * campaign was chosen, and what was posted to the server and stored for the campaign and the spot.
 */
package com.brivirel.am3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.DialogFragment;

import com.brivirel.am3.model.CampaignState;
import com.brivirel.am3.model.MessageEvent;
import com.brivirel.am3.storage.CampaignStore;
import com.brivirel.am3.storage.InventoryStore;
import com.brivirel.am3.ui.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Am3TestApp.class)
public class MessageSessionTest {

    /** A session starts with the app's first activity; the message it gets is shown over it. */
    static MessageActivity showMessage(String config) throws Exception {
        Am3TestApp.serve(config);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // ON_SCREEN means the SDK has already asked the host to start the message activity, so the
        // intent is there to read.
        Am3TestApp.await(() -> AmSdk.getState() == AmState.ON_SCREEN);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started activities, so the message activity is built from that
        // intent by hand.
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    @Test
    public void sessionStartShowsTextMessageFromServer() throws Exception {
        MessageActivity activity = showMessage("text.json");
        AlertDialog dialog = dialogOf(activity);
        assertTrue(dialog.isShowing());
        assertEquals("Open", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // deviceInfo and statistics can arrive after the dialog shows, so they are awaited before
        // the other two posts are checked.
        Am3TestApp.await(() -> Am3TestApp.posted("deviceInfo") && Am3TestApp.posted("statistics"));
        assertTrue(Am3TestApp.posted("appStart") && Am3TestApp.posted("sessionStart"));
    }

    @Test
    public void graphicMessageShowsTheServedImage() throws Exception {
        MessageActivity activity = showMessage("graphic.json");
        // The graphic message's dialog is read as a plain Dialog, without the AlertDialog cast
        // that dialogOf makes.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("message_dialog")).getDialog();
        View close = dialog.findViewById(R.id.closeBtn);
        // The close button does not show at once, so the test waits for it before touching the
        // image.
        Am3TestApp.await(() -> close.getVisibility() == View.VISIBLE);
        ImageView image = dialog.findViewById(R.id.creative);
        assertEquals(300, image.getLayoutParams().width);
        assertEquals(400, image.getLayoutParams().height);
        assertNotNull(image.getDrawable());
        // Closing the dialog also finishes the activity that hosts it.
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    static AlertDialog dialogOf(MessageActivity activity) {
        // The dialog belongs to the DialogFragment added under the message_dialog tag.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("message_dialog")).getDialog();
    }

    @Test
    public void campaignIsChosenByGroupOrderFiltersAndWeight() throws Exception {
        // the first group (cross) wins over rate; of its campaigns one has ended and one weighs
        // too little next to the heaviest
        assertEquals("chosen", showMessage("choice.json").getMessage().getId());
    }

    @Test
    public void urlButtonOpensBrowserAndIsCounted() throws Exception {
        MessageActivity activity = showMessage("text.json");
        // The positive button opens the served link in a view intent, finishes the activity and
        // returns the state to READY at once.
        dialogOf(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://weather.example/app", view.getDataString());
        assertTrue(activity.isFinishing());
        assertEquals(AmState.READY, AmSdk.getState());
        // The open event and the stored counts are written in the background: one impression and
        // max shows 1 for campaign c1, and one click for the auto spot.
        Am3TestApp.await(() -> Am3TestApp.server.getPosts().stream().anyMatch(p -> p.contains("{\"event\":\"open\"}")));
        Am3TestApp.await(() -> {
            CampaignState campaign = CampaignStore.getCampaign(Am3TestApp.SECRET, "c1");
            MessageEvent spot = InventoryStore.getInventory("auto", Am3TestApp.SECRET);
            return campaign != null && campaign.getImpressions() == 1 && campaign.getMaxShows() == 1 && spot.getClickCount() == 1;
        });
    }

    @Test
    public void emailButtonComposesMail() throws Exception {
        MessageActivity activity = showMessage("text.json");
        // The negative button builds a send intent with the served address and the subject, then
        // finishes the activity.
        dialogOf(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("support@clock.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Alarm clock", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(activity.isFinishing());
    }
}
