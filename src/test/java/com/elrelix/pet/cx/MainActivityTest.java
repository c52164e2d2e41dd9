/*
 * Starts MainActivity under Robolectric and checks what onCreate leaves behind: the instance
 * behind Ins(), the SDK flag, the app id passed to the SDK stub, and the engine view tagged with
 * the game URL. It then checks the back button: a single press, or a press after the gap, only
 * shows the quit tip, while a second press within BACK_GAP_TIME finishes the activity.
 */
package com.elrelix.pet.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.elrelix.pet.cx.main.AppConst;
import com.elrelix.pet.cx.main.MainActivity;
import com.unitecell.paysdk.UnitecellPlaySDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startInitialisesSdkAndShowsEngineOnGameUrl() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity, MainActivity.Ins());
        assertTrue(MainActivity.IsInitedSDK());
        // The SDK stub's init keeps the id it was given in appId.
        assertEquals(AppConst.FBAPPID, UnitecellPlaySDKManager.appId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(AppConst.GAME_URL, content.getChildAt(0).getTag());
    }

    @Test
    public void backShowsTipThenSecondPressWithinGapEnds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.tip_quit_game), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A press after the gap only shows the tip again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(AppConst.BACK_GAP_TIME + 1));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // The last press came BACK_GAP_TIME - 1 ms after the one before, below the strict < gap
        // check, so this press finishes the activity: with a gap of G, presses at t, t+G+1 and
        // t+2G give the differences G+1 and then G-1.
        ShadowSystemClock.advanceBy(Duration.ofMillis(AppConst.BACK_GAP_TIME - 1));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
