// Stand-in for the pay and sign-in SDK's listener: the real SDK is not to be had here.
package com.unitecell.paysdk.interfaces;

public interface FacebookGiftListener {
    void onGiftCallback(String giftid, String msg);
}
