/*
 * Drives JSHandler the way the engine would and checks what reaches each side. Before each test
 * the stubs' static records are emptied, the activity is started so that MainActivity.Ins() and
 * the SDK flag are set, and the handler is built on a single-thread executor that plays the JS
 * thread. Every call then goes through js(), which waits for the call and then runs whatever it
 * queued on the main looper. Results are read back from ConchJNI.scripts for scripts run in the
 * game, from ExportJavaFunction.callbacks through received() for answers to JS, and from the SDK
 * stub's public fields for what the SDK was handed.
 */
package com.elrelix.pet.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elrelix.pet.cx.main.AppConst;
import com.elrelix.pet.cx.main.MainActivity;
import com.elrelix.pet.cx.plugin.JSHandler;
import com.unitecell.paysdk.UnitecellPlaySDKManager;
import com.unitecell.paysdk.model.UnitecellPayInfo;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Each JS call made as the engine makes it: on a JS thread of its own, then the UI thread idled. */
@RunWith(RobolectricTestRunner.class)
public class JSHandlerTest {

    private MainActivity activity;
    /**
     * One thread only, so calls run off the main thread and in the order they were submitted.
     */
    private ExecutorService jsThread;
    private JSHandler handler;

    @Before
    public void start() throws Exception {
        // These lists and SDK fields are static, so without clearing them a script, callback,
        // account or role left by an earlier test would be read by this one.
        ConchJNI.scripts.clear();
        ExportJavaFunction.callbacks.clear();
        UnitecellPlaySDKManager.setAccount(null, null);
        UnitecellPlaySDKManager.lastRole = null;
        // setup() runs onCreate, which sets Ins(), initialises the SDK and shows the first engine
        // view before the handler exists.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        jsThread = Executors.newSingleThreadExecutor();
        handler = js(() -> new JSHandler());
    }

    @After
    public void stop() {
        // shutdownNow ends the executor so its thread does not outlive the test.
        jsThread.shutdownNow();
    }

    /**
     * get() blocks until the call has finished on the JS thread and rethrows its failure wrapped
     * in ExecutionException. Idling the main looper afterwards runs anything the call posted to
     * the UI thread, such as dialogs, view changes or window flags, so the assertions see them.
     */
    private <T> T js(Callable<T> call) throws Exception {
        T result = jsThread.submit(call).get();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private void js(Runnable call) throws Exception {
        // Wraps a void call as a Callable returning null, so it takes the same wait-then-idle
        // path.
        js(() -> { call.run(); return null; });
    }

    /** The data of the latest callback that JS received under funcName, or null. */
    private String received(String funcName) {
        String data = null;
        // The whole list is scanned and the last match kept: after a failed and then a successful
        // Login, this returns the successful one's data.
        for (Object[] callback : ExportJavaFunction.callbacks) {
            if (callback[1].equals(funcName)) {
                assertEquals(handler, callback[0]);
                data = (String) callback[2];
            }
        }
        return data;
    }

    @Test
    public void initPreparesLooperAndTurnsOffJsExceptionAlerts() throws Exception {
        // The executor's plain thread has no looper of its own, so a non-null one read on that
        // thread after init shows that init prepared it.
        assertTrue(js(() -> { handler.init(); return Looper.myLooper() != null; }));
        assertEquals("window.showAlertOnJsException(false);", ConchJNI.scripts.get(0));
    }

    @Test
    public void pasteGivesBackCopiedTextOrEmpty() throws Exception {
        // With nothing copied yet, the expected answer is an empty string rather than null.
        assertEquals("", js(() -> handler.pasteText()));
        assertTrue(js(() -> handler.copyText("pet 42")));
        assertEquals("pet 42", js(() -> handler.pasteText()));
    }

    @Test
    public void screenKeepWakingSetsAndClearsFlag() throws Exception {
        js(() -> handler.setScreenKeepWaking(1));
        int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Masking with the flag looks at that one bit, whatever other window flags are set.
        assertEquals(flag, activity.getWindow().getAttributes().flags & flag);
        js(() -> handler.setScreenKeepWaking(0));
        assertEquals(0, activity.getWindow().getAttributes().flags & flag);
    }

    @Test
    public void reloadShowsFreshEngineOnGameUrl() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content view is the engine view that onCreate set.
        View before = content.getChildAt(0);
        assertTrue(js(() -> handler.reloadGame()));
        assertNotSame(before, content.getChildAt(0));
        // The engine stub tags its view with the URL it was given, so this tag proves the new
        // engine was started on GAME_URL.
        assertEquals(AppConst.GAME_URL, content.getChildAt(0).getTag());
    }

    @Test
    public void loginAnswersWithoutAndWithAccountAndLogoutSignsOut() throws Exception {
        // No account was set in start(), so the SDK stub reports code 1 with no uid.
        js(() -> handler.Login());
        JSONObject failed = new JSONObject(received("Login"));
        assertTrue(failed.getInt("code") != 0);
        assertFalse(failed.has("uid"));
        assertFalse(js(() -> handler.isLogin()));

        // With an account set, the stub's login view succeeds with code 0 and hands back this uid
        // and token.
        UnitecellPlaySDKManager.setAccount("u7", "tok7");
        js(() -> handler.Login());
        JSONObject ok = new JSONObject(received("Login"));
        assertEquals(0, ok.getInt("code"));
        assertEquals("u7", ok.getString("uid"));
        assertEquals("tok7", ok.getString("token"));
        assertTrue(js(() -> handler.isLogin()));

        js(() -> handler.Logout());
        assertFalse(js(() -> handler.isLogin()));
    }

    @Test
    public void roleReachesSdkOnlyWhenComplete() throws Exception {
        // rolelevel and roleid are missing, so the SDK must not be reached and lastRole stays
        // null.
        js(() -> handler.onRoleLoaded("{\"serverid\":\"s1\",\"servername\":\"North\",\"rolename\":\"Kit\"}"));
        assertNull(UnitecellPlaySDKManager.lastRole);
        js(() -> handler.onRoleLoaded(
                "{\"serverid\":\"s1\",\"servername\":\"North\",\"rolename\":\"Kit\",\"rolelevel\":9,\"roleid\":\"r3\"}"));
        // Comparing as lists checks each element in order; rolelevel arrives boxed as Integer 9.
        assertEquals(Arrays.asList("s1", "North", "Kit", 9, "r3"),
                Arrays.asList(UnitecellPlaySDKManager.lastRole));
    }

    @Test
    public void payHandsOrderToSdkAndReportsUnpaid() throws Exception {
        String order = "\"serverid\":\"s1\",\"servername\":\"North\",\"rolename\":\"Kit\",\"rolelevel\":9,"
                + "\"price\":6.9,\"orderid\":\"o5\"";
        js(() -> handler.pay("{" + order + "}"));
        // Without productid, no pay answer is expected to reach JS.
        assertNull(received("pay"));

        js(() -> handler.pay("{" + order + ",\"productid\":\"gems\"}"));
        UnitecellPayInfo info = UnitecellPlaySDKManager.lastPayInfo;
        assertEquals("s1", info.getServerid());
        assertEquals("North", info.getServername());
        assertEquals("Kit", info.getRolename());
        assertEquals(9, info.getRolelevel());
        // The order's price 6.9 is expected to reach the SDK as 6, with the fraction dropped.
        assertEquals(6, info.getPrice());
        // ext and priceFixed are absent from the JSON, yet the test expects "" and true.
        assertEquals("", info.getExt());
        assertTrue(info.isPriceFixed());
        assertEquals("o5", info.getCporderid());
        assertEquals("gems", UnitecellPlaySDKManager.lastProductId);
        JSONObject result = new JSONObject(received("pay"));
        assertEquals("o5", result.getString("orderid"));
        // The SDK stub answers every order with status 1 and "not paid", so a non-zero status and
        // a message are expected, along with the echoed order id.
        assertTrue(result.getInt("status") != 0);
        assertTrue(result.has("msg"));
    }

    @Test
    public void productListAsksSdkAndForwardsReply() throws Exception {
        // The stub hands this list back for a fetchPriceList command, so it is expected to reach
        // JS unchanged.
        UnitecellPlaySDKManager.priceList = "[{\"productid\":\"gems\",\"price\":\"0.99\"}]";
        js(() -> handler.initProductInfo());
        assertEquals("{\"cmdName\":\"fetchPriceList\"}", UnitecellPlaySDKManager.lastCommand);
        assertEquals(UnitecellPlaySDKManager.priceList, received("initProductInfo"));
    }

    @Test
    public void facebookActivityAnswersGiftAndMessage() throws Exception {
        js(() -> handler.showFacebookActivity());
        JSONObject gift = new JSONObject(received("showFacebookActivity"));
        // The stub gives an empty gift id and a message; only the presence of both keys is
        // checked.
        assertTrue(gift.has("giftid"));
        assertTrue(gift.has("msg"));
    }

    @Test
    public void quitViewCancelKeepsGameAndConfirmResetsAndExits() throws Exception {
        js(() -> handler.showQuitGameView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The stub's cancel button has no listener, so it only dismisses, and the game and SDK
        // flag must be left as they were.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(js(() -> handler.isInitedSDK()));

        js(() -> handler.showQuitGameView());
        SecurityManager old = System.getSecurityManager();
        // Allowing every permission lets the old manager be restored later, while checkExit turns
        // System.exit into a SecurityException that the test can catch.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The button click may reach its listener through a posted message, so the idle call
            // sits inside the try as well.
            shadowOf(Looper.getMainLooper()).idle();
            fail("System.exit was not called");
        } catch (SecurityException expected) {
            // The message carries the exit status, so this expects the quit to exit with status 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally so later tests run without the exit trap even when this one
            // fails.
            System.setSecurityManager(old);
        }
        // Besides exiting, confirming is expected to clear the SDK flag.
        assertFalse(js(() -> handler.isInitedSDK()));
    }

    @Test
    public void logNativeLogsUnderGameTag() throws Exception {
        assertTrue(js(() -> handler.logNative("fed the pet")));
        // Robolectric's ShadowLog captures log calls, so the message can be looked up under the
        // game tag.
        assertTrue(ShadowLog.getLogsForTag(AppConst.GAME_TAG).stream().anyMatch(l -> l.msg.equals("fed the pet")));
    }

    @Test
    public void pakVersionIsManifestVersionCode() throws Exception {
        // Expects the version code as a decimal string.
        assertEquals("1", js(() -> handler.getPakVersion()));
    }
}
