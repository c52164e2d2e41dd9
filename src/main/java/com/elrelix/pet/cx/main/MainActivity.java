package com.elrelix.pet.cx.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import com.elrelix.pet.cx.R;
import com.elrelix.pet.cx.plugin.JSHandler;
import com.unitecell.paysdk.UnitecellPlaySDKManager;

import layaair.game.browser.GameEngine;

/**
 * Starts the pay SDK and the game engine, whose view is the whole content. JSHandler reaches the
 * running activity through Ins().
 */
public class MainActivity extends Activity {

    /**
     * Set in onCreate, so it holds the most recently created activity. It is null until the first
     * one is created.
     */
    private static MainActivity _ins = null;

    private static boolean _isInitedSDK = false;

    private long _lastBackTime = 0;

    public static MainActivity Ins()
    {
        return _ins;
    }

    public static boolean IsInitedSDK()
    {
        return _isInitedSDK;
    }

    public static void ResetSDK()
    {
        UnitecellPlaySDKManager.reset();
        _isInitedSDK = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _ins = this;
        UnitecellPlaySDKManager.init(this, AppConst.FBAPPID);
        // Set only after init returns, so IsInitedSDK stays false if init throws.
        _isInitedSDK = true;
        initEngine();
    }

    /**
     * Starts a fresh engine on the game's URL and shows its view.
     */
    public void initEngine()
    {
        GameEngine engine = new GameEngine(this, AppConst.GAME_URL);
        setContentView(engine.getView());
    }

    // 双击返回键退出
    @Override
    public void onBackPressed()
    {
        // Uptime is not changed when the wall clock is set, so the gap cannot be skewed by a clock
        // change.
        long now = SystemClock.uptimeMillis();
        // Zero means no earlier press, so the first press never quits. The test is strict: a
        // second press exactly BACK_GAP_TIME later only shows the tip again.
        if (_lastBackTime > 0 && now - _lastBackTime < AppConst.BACK_GAP_TIME)
        {
            finish();
            return;
        }
        // Each press that does not quit restarts the gap from now.
        _lastBackTime = now;
        JSHandler.showToast(this, R.string.tip_quit_game);
    }
}
