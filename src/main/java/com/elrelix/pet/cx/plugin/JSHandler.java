/*
 * Bridges calls from the game's JavaScript to native Android and SDK features. The constructor
 * stores the newest instance in a static field, and the static JSHandlerCallback uses that
 * instance to send results back to JS by function name through ExportJavaFunction.CallBackToJS.
 * Methods that show SDK views (login, pay, product list, gift activity, quit dialog) or restart
 * the engine are posted to MainActivity's UI thread through callInMainThread. Their asynchronous
 * SDK listeners reply through JSHandlerCallback. Clipboard access, login state and version lookup
 * return their value directly, and most methods take their context from MainActivity.Ins().
 */
package com.elrelix.pet.cx.plugin;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrelix.pet.cx.main.AppConst;
import com.elrelix.pet.cx.main.MainActivity;
import com.unitecell.paysdk.UnitecellPlaySDKManager;
import com.unitecell.paysdk.interfaces.FacebookGiftListener;
import com.unitecell.paysdk.interfaces.LoginCallbackListener;
import com.unitecell.paysdk.interfaces.OrderCallbackListener;
import com.unitecell.paysdk.interfaces.QuitGameCallback;
import com.unitecell.paysdk.interfaces.RoleLoadedCallbackListener;
import com.unitecell.paysdk.interfaces.UniversalCallback;
import com.unitecell.paysdk.model.UnitecellPayInfo;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class JSHandler {

    /**
     * Set by each constructor call, so a later instance replaces an earlier one; it is null until
     * the first construction, and both Ins() and JSHandlerCallback depend on it.
     */
    protected static JSHandler _ins = null;

    /**
     * Records whether CheckLooperPrepare has already called Looper.prepare through this instance,
     * so later calls skip it.
     */
    protected boolean _checkLooperPrepare = false;

    /**
     * Single toast shared by both showToast overloads, so a new message replaces the shown text
     * instead of stacking another toast.
     */
    protected static Toast _toast = null;
    public JSHandler()
    {
        super();
        _ins = this;
    }
    public static JSHandler Ins()
    {
        return _ins;
    }

    /**
     * Looper.prepare binds a looper to the calling thread, so this prepares whichever thread calls
     * init, at most once per instance; it returns true after the first call.
     */
    protected boolean CheckLooperPrepare()
    {
        if (!_checkLooperPrepare)
        {
            Looper.prepare();
            _checkLooperPrepare = true;
        }
        return _checkLooperPrepare;
    }

    protected Context getContext(){
        return MainActivity.Ins();
    }

    /**
     * 初始化游戏
     *
     */
    public void init(){
        CheckLooperPrepare();
        // Tells the JS runtime not to show alert dialogs when a script throws.
        ConchJNI.RunJS("window.showAlertOnJsException(false);");
    }

    public boolean isInitedSDK()
    {
        return MainActivity.IsInitedSDK();
    }

    // 拷贝文本到剪切板
    public Boolean copyText(String text){
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip with a plain-text clip; the label only describes the clip, and
        // the method reports true whenever no exception is thrown.
        cm.setPrimaryClip(ClipData.newPlainText("Label", text));
        Log.d(AppConst.GAME_TAG, "call copy text " + text);
        return true;
    }
    // 从剪切板获取文本
    public String pasteText(){
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Falls back to an empty string when there is no clip, the clip has no items, or the first
        // item has no text, so JS never receives null.
        if (cm.hasPrimaryClip()){
            ClipData tmpData = cm.getPrimaryClip();
            if (tmpData.getItemCount() > 0){
                CharSequence clipText = tmpData.getItemAt(0).getText();
                if (clipText != null){
                    return clipText.toString();
                }
            }
        }
        return "";
    }

    // 设置屏幕是否熄灭
    public Boolean setScreenKeepWaking(final int isOn){
        // Window flags are changed on the UI thread; the try only covers posting the task, so true
        // means the change was queued, not that it was applied.
        try{
            final Activity tmpContext = MainActivity.Ins();
            tmpContext.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    // Any positive isOn keeps the screen on; zero or a negative value clears the
                    // flag, e.g. 1 adds it and 0 removes it.
                    if (isOn > 0){
                        tmpContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        tmpContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        } catch (Exception e){
            Log.e(AppConst.GAME_TAG, "set waking lock err\n " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * 刷新引擎，重新加载游戏
     *
     */
    public Boolean reloadGame(){
        // initEngine runs later on the UI thread; true is returned as soon as the reload is
        // queued.
        this.callInMainThread(new Runnable(){
            @Override
            public void run(){
                MainActivity.Ins().initEngine();
            }
        });
        return true;
    }

    /**
     * 返回是否已经登录了
     *
     * @return true or false
     */
    public boolean isLogin(){
        return UnitecellPlaySDKManager.isLogin(getContext());
    }

    /**
     * 会弹出登录框，登录结果会返回到JS方法 functionName函数 jsonString 定义的json字符串
     */
    public void Login(){
        // Nothing is returned to JS here; the result arrives later through JSHandlerCallback under
        // the name "Login".
        this.callInMainThread(new Runnable(){
            @Override
            public void run(){
                showLoginView();
            }
        });
    }
    private void showLoginView(){
        UnitecellPlaySDKManager.showLoginView(getContext(), new LoginCallbackListener(){
            @Override
            public void onLoginCallback(int code, String uid, String sessionToken){
                JSONObject data = null;
                try{
                    data = new JSONObject();
                    data.put("code", code);
                    // Only code 0 adds uid and token; any other code sends just the code, e.g.
                    // code 1 yields {"code":1}.
                    switch (code) {
                        case 0://登录成功
                            data.put("uid", uid);
                            data.put("token", sessionToken);
                            break;
                    }
                } catch (JSONException e) {
                    Log.e(AppConst.GAME_TAG, "Login exception: " + e.toString());
                }
                JSHandlerCallback("Login", data);
            }
        });
    }

    public void Logout(){
        UnitecellPlaySDKManager.logoutCurrentAccount(getContext());
    }

    /**
     * 角色登录接口调用
     *
     * @param data
     */
    public void onRoleLoaded(final String data){
        try{
            // Expects serverid, servername, rolename and roleid as strings and rolelevel as an
            // int; bad JSON or a missing key throws JSONException, which is only logged, and the
            // SDK is not called. Unlike pay, this runs on the caller's thread.
            JSONObject parseData = new JSONObject(data);
            String serverid = parseData.getString("serverid");
            String servername = parseData.getString("servername");
            String rolename = parseData.getString("rolename");
            int rolelevel = parseData.getInt("rolelevel");
            String roleid = parseData.getString("roleid");
            UnitecellPlaySDKManager.onRoleLoaded(getContext(), serverid, servername,rolename,rolelevel,roleid, new RoleLoadedCallbackListener(){
                @Override
                public void onRoleLoadedFinished(int code, String msg){
                    // The result is only logged, code 0 as success and 12 as an error; other codes
                    // are not handled and nothing is reported back to JS.
                    switch (code){
                        case 0: // 成功
                            Log.d(AppConst.GAME_TAG, "onroleloaded call success " + msg);
                            break;
                        case 12:
                            Log.e(AppConst.GAME_TAG, "code=" + code + " msg=" + msg);
                            break;
                    }
                }
            });
        } catch (JSONException je){
            Log.e(AppConst.GAME_TAG, "onRoleLoaded exception: " + je.toString());
        }
    }

    /**
     * 拉起支付
     *
     * @param data
     */
    public void pay(final String data){
        // Parsing and the SDK call both run on the UI thread; the outcome reaches JS through the
        // "pay" callback.
        this.callInMainThread(new Runnable(){

            @Override
            public void run(){
                showPayView(data);
            }
        });
    }
    private void showPayView(final String paydata){
        try{
            // Required keys are serverid, servername, rolename, orderid and productid as strings
            // plus rolelevel and price as ints; extrainfo is optional and defaults to "". A
            // missing required key ends with a log entry only, so JS gets no pay callback.
            JSONObject parseData = new JSONObject(paydata);
            String serverid = parseData.getString("serverid");
            String servername = parseData.getString("servername");
            String rolename = parseData.getString("rolename");
            int roleLevel = parseData.getInt("rolelevel");
            int price = parseData.getInt("price");
            String orderid = parseData.getString("orderid");
            String productid = parseData.getString("productid");
            String extraInfo = "";
            if (parseData.has("extrainfo")){
                extraInfo = parseData.getString("extrainfo");
            }
            UnitecellPayInfo payinfo = new UnitecellPayInfo();
            payinfo.setServerid(serverid);
            payinfo.setServername(servername);
            payinfo.setRolename(rolename);
            payinfo.setRolelevel(roleLevel);
            payinfo.setPrice(price);
            payinfo.setExt(extraInfo);
            payinfo.setPriceFixed(true);
            // The game's orderid is passed as the CP order id; the SDK's reply carries an order id
            // back as "orderid".
            payinfo.setCporderid(orderid);
            UnitecellPlaySDKManager.showPayView(getContext(), payinfo, productid, new OrderCallbackListener(){
                @Override
                public void onOrderCallback(String corderid, int statusCode, String msg){
                    // The reply holds orderid, status and msg, with the SDK's status code passed
                    // through unchanged.
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("orderid",corderid);
                        ret.put("status", statusCode);
                        ret.put("msg", msg);
                    } catch (JSONException je){
                        Log.e(AppConst.GAME_TAG, "pay callback exception " + je.toString());
                    }
                    JSHandlerCallback("pay", ret);
                }
            });
        } catch (JSONException je){
            Log.e(AppConst.GAME_TAG, "pay exception: " + je.toString());
        }
    }


    /**
     * 刷新产品信息
     *
     *
     */
    public void initProductInfo(){
        this.callInMainThread(new Runnable(){
            @Override
            public void run(){
                // Builds {"cmdName":"fetchPriceList"} for the SDK's generic call entry; the reply
                // string goes to JS unparsed under "initProductInfo".
                JSONObject reqData = new JSONObject();
                String cmdStr;
                try{
                    reqData.put("cmdName", "fetchPriceList");
                    cmdStr = reqData.toString();
                } catch (JSONException e) {
                    Log.e(AppConst.GAME_TAG, "call initProductInfo fail: " + e.toString());
                    // If the command cannot be built, nothing is sent to the SDK or to JS.
                    return ;
                }
                Log.d(AppConst.GAME_TAG, "call initProductInfo " + cmdStr);
                UnitecellPlaySDKManager.universalCall(getContext(), cmdStr, new UniversalCallback(){
                    @Override
                    public void onCallback(String name, String data){
                        JSHandlerCallback("initProductInfo", data);
                    }
                });
            }
        });
    }

    /**
     * 显示facebook活动
     *
     */
    public void showFacebookActivity(){
        this.callInMainThread(new Runnable(){
            @Override
            public void run(){
                UnitecellPlaySDKManager.showFacbookActivity(getContext(), new FacebookGiftListener(){
                    @Override
                    public void onGiftCallback(String giftid, String msg){
                        // JSONObject.put with a null value drops the key, so a null giftid or msg
                        // is absent from the reply rather than sent as null.
                        try{
                            JSONObject data = new JSONObject();
                            data.put("giftid", giftid);
                            data.put("msg", msg);
                            JSHandlerCallback("showFacebookActivity", data);
                        } catch (JSONException je){
                            Log.e(AppConst.GAME_TAG, "showFacebookActivity exception: " + je.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * 显示退出框,确认退出后重置SDK并结束进程
     *
     */
    public void showQuitGameView(){
        this.callInMainThread(new Runnable(){
            @Override
            public void run(){
                Log.d(AppConst.GAME_TAG, "call show quitgame view");
                UnitecellPlaySDKManager.showQuitGameView(MainActivity.Ins(), new QuitGameCallback(){
                    @Override
                    public void OnQuit(){
                        // SDK state is reset before System.exit ends the process, so no callback
                        // reaches JS after the user confirms.
                        MainActivity.ResetSDK();
                        System.exit(0);
                    }
                });
            }
        });
    }

//*******************************
//以下为自定义函数
    /**
     * 输出到日志(原生日志中输出)
     */
    public Boolean logNative(String msg){
        // Logs at debug level under the game tag and returns true.
        Log.d(AppConst.GAME_TAG, msg);
        return true;
    }

    /**
     * 获取程序版本号
     */
    public  String getPakVersion(){
        // Returns the package versionCode as a decimal string, e.g. versionCode 12 gives "12"; if
        // the package lookup fails, the empty string is returned.
        Context context=getContext();
        String appVersion="";
        String packageName = context.getPackageName();
        try {
            int pkVer = getContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;
            appVersion = String.valueOf(pkVer);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

//*************************************
    // 提供静态方法，供原生调用回调方法使用

    /**
     * js端方法回调
     * @param funcName： 函数名称
     * @param callbackData： 回调结果
     */
    public static void JSHandlerCallback(String funcName, JSONObject callbackData){
        // A null object becomes an empty string, so JS always receives a string.
        String strData = (callbackData == null) ? "" : callbackData.toString();
        JSHandlerCallback(funcName, strData);
    }
    public static void JSHandlerCallback(String funcName, String strData){
        if (strData == null) {
            strData = "";
        }
        // 回调数据可能包含登录令牌，不写入日志
        Log.d(AppConst.GAME_TAG, "callback " + funcName);
        // The latest constructed instance is the target object; if no JSHandler was ever
        // constructed, Ins() returns null.
        ExportJavaFunction.CallBackToJS(Ins(), funcName, strData);
    }

    public static void showToast(Context context, int contentid)
    {
        // After the first call the shared toast keeps the context it was created with; later
        // context arguments are used only while _toast is null.
        if (_toast == null)
        {
            _toast = Toast.makeText(context, contentid, Toast.LENGTH_SHORT);
        } else {
            _toast.setText(contentid);
        }
        _toast.show();
    }
    public static void showToast(Context context, String content)
    {
        // Same reuse rule as the resource-id overload, but with literal text.
        if (_toast == null)
        {
            _toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        } else {
            _toast.setText(content);
        }
        _toast.show();
    }



    private void callInMainThread(Runnable action){
        // A null action is ignored; otherwise runOnUiThread runs it at once if already on the UI
        // thread, or queues it there.
        if (action  != null){
            MainActivity.Ins().runOnUiThread(action);
        }
    }
}
