// Stand-in for the pay and sign-in SDK: no account service, store or server is reached. It answers
// from its own state: no account until a test sets one, every order unpaid, and no gift. The
// public fields keep what reached it, for a test to read.
package com.unitecell.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.unitecell.paysdk.interfaces.FacebookGiftListener;
import com.unitecell.paysdk.interfaces.LoginCallbackListener;
import com.unitecell.paysdk.interfaces.OrderCallbackListener;
import com.unitecell.paysdk.interfaces.QuitGameCallback;
import com.unitecell.paysdk.interfaces.RoleLoadedCallbackListener;
import com.unitecell.paysdk.interfaces.UniversalCallback;
import com.unitecell.paysdk.model.UnitecellPayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitecellPlaySDKManager {

    public static String appId = null;
    public static String priceList = "[]";
    public static String lastCommand = null;
    public static Object[] lastRole = null;
    public static UnitecellPayInfo lastPayInfo = null;
    public static String lastProductId = null;

    private static String accountUid = null;
    private static String accountToken = null;
    private static boolean loggedIn = false;

    public static void init(Activity activity, String fbAppId) {
        appId = fbAppId;
    }

    public static void reset() {
        appId = null;
        loggedIn = false;
    }

    /** The account that the sign-in view would take; null for none. */
    public static void setAccount(String uid, String token) {
        accountUid = uid;
        accountToken = token;
    }

    public static boolean isLogin(Context context) {
        return loggedIn;
    }

    public static void showLoginView(Context context, LoginCallbackListener listener) {
        loggedIn = accountUid != null;
        if (loggedIn) {
            listener.onLoginCallback(0, accountUid, accountToken);
        } else {
            listener.onLoginCallback(1, null, null);
        }
    }

    public static void logoutCurrentAccount(Context context) {
        loggedIn = false;
    }

    public static void onRoleLoaded(Context context, String serverid, String servername, String rolename,
                                    int rolelevel, String roleid, RoleLoadedCallbackListener listener) {
        lastRole = new Object[]{serverid, servername, rolename, rolelevel, roleid};
        if (loggedIn) {
            listener.onRoleLoadedFinished(0, "role loaded");
        } else {
            listener.onRoleLoadedFinished(12, "not logged in");
        }
    }

    public static void showPayView(Context context, UnitecellPayInfo payInfo, String productid,
                                   OrderCallbackListener listener) {
        lastPayInfo = payInfo;
        lastProductId = productid;
        listener.onOrderCallback(payInfo.getCporderid(), 1, "not paid");
    }

    public static void universalCall(Context context, String command, UniversalCallback callback) {
        lastCommand = command;
        String name;
        try {
            name = new JSONObject(command).optString("cmdName");
        } catch (JSONException e) {
            return;
        }
        if ("fetchPriceList".equals(name)) {
            callback.onCallback(name, priceList);
        }
    }

    public static void showFacbookActivity(Context context, FacebookGiftListener listener) {
        listener.onGiftCallback("", "no gift");
    }

    public static void showQuitGameView(Activity activity, final QuitGameCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Quit the game?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.OnQuit();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
