/*
 * Holds app-wide constants: the log tag used by the JS bridge, the double-back exit window, a
 * Facebook app id and the game URL.
 */
package com.elrelix.pet.cx.main;

public class AppConst {

    public static final String GAME_TAG = "PET_ALCHEMY";

    // 双击返回键的时长(ms)
    public static final long BACK_GAP_TIME = 1000;


    public static final String FBAPPID = "YOUR_FACEBOOK_APP_ID";

    public static final String GAME_URL = "https://game.example/native.html?channel=38&td_appid=YOUR_TD_APP_ID&td_channelid=channel01";

}
