package com.quareto.sociax.t4.sharesdk;

import com.quareto.sociax.t4.android.Quareto;

/** The account the app shares and posts through: the user logged in on this device. */
public class ShareSDKManager {

    /** Signs that account out: nobody is logged in here any more. */
    public static void logout() {
        Quareto.logout();
    }
}
