/*
 * Drives MainActivity under Robolectric through the first-start agreement popup. Its two links
 * open the agreement texts, agreeing stores flag 2 and loads the game URL, refusing kills the
 * process, and the back key asks before leaving. Each test begins with AppDriver.reset, so no
 * singleton carries over from an earlier test.
 */
package com.jallafen.huaweih5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallafen.gamesdk.common.utils_base.cache.SPUtils;
import com.jallafen.gamesdk.common.utils_base.utils.ContextUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** The agreement popup, agree, refuse and the back key. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    @Test
    public void firstStartShowsPopupWhoseLinksOpenAgreementPages() {
        MainActivity activity = AppDriver.start().get();
        // On first start the loading layout is visible; after agreement, a later start shows it
        // gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loding_layout).getVisibility());
        View content = AppDriver.popup().getContentView();
        assertTrue(AppDriver.popup().isShowing());
        TextView links = content.findViewById(R.id.tv_xieyi);
        Spanned text = (Spanned) links.getText();
        TextView page = content.findViewById(R.id.tv_xieyi_value);

        // The clickable span over characters 42 to 48 opens the user agreement: the link list
        // hides and the text view shows jd_user_agreement_txt.
        text.getSpans(42, 48, ClickableSpan.class)[0].onClick(links);
        assertEquals(View.GONE, content.findViewById(R.id.layout_xieyi).getVisibility());
        assertEquals(activity.getText(R.string.jd_user_agreement_txt).toString(), page.getText().toString());
        // tv_back shows the link list again and hides the text page.
        content.findViewById(R.id.tv_back).performClick();
        assertEquals(View.VISIBLE, content.findViewById(R.id.layout_xieyi).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.layout_xieyi_value).getVisibility());

        // The span over characters 49 to 55 opens the privacy agreement in the same text view.
        text.getSpans(49, 55, ClickableSpan.class)[0].onClick(links);
        assertEquals(View.VISIBLE, content.findViewById(R.id.layout_xieyi_value).getVisibility());
        assertEquals(activity.getText(R.string.jd_privacy_agreement_txt).toString(), page.getText().toString());
    }

    @Test
    public void agreeLoadsGameAndNextStartAsksNoMore() {
        MainActivity activity = AppDriver.start().get();
        PopupWindow popup = AppDriver.popup();
        AppDriver.agree();
        // jdGameId 1001 and packageId 2001 are the pair that BridgeTest's backend accepts. The
        // device ID comes from ContextUtils.getUUID.
        String game = "https://h5.game-server.example/game/biguo/game2.php?channelId=9035&jdGameId=1001&packageId=2001&deviceId="
                + ContextUtils.getUUID() + "&sdkType=android";
        assertFalse(popup.isShowing());
        // flag 2 in SharedPreferences records the agreement.
        assertEquals(2, SPUtils.getInstance(activity).getInt("flag"));
        assertEquals(game, shadowOf(AppDriver.webView(activity)).getLastLoadedUrl());

        MainActivity next = AppDriver.start().get();
        // The latest popup is still the one from the first start, so the second start shows no new
        // popup and loads the game at once.
        assertSame(popup, AppDriver.popup());
        assertEquals(View.GONE, next.findViewById(R.id.loding_layout).getVisibility());
        assertEquals(game, shadowOf(AppDriver.webView(next)).getLastLoadedUrl());
    }

    @Test
    public void refuseEndsProcess() {
        AppDriver.start();
        AppDriver.popup().getContentView().findViewById(R.id.tv_refuse).performClick();
        // tv_refuse kills the app's own process, and ShadowProcess records the kill.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void backKeyAsksBeforeLeaving() throws Exception {
        MainActivity activity = AppDriver.start().get();
        AppDriver.agree();
        // Back shows an AlertDialog: its negative button leaves the activity running and its
        // positive button finishes it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // settle runs what the click posted to the main looper before isFinishing is checked.
        AppDriver.settle();
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(activity.isFinishing());
    }
}
