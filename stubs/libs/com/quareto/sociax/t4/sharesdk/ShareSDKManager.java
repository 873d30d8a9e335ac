/*
 * Stand-in for the app's wrapper of the third-party share and sign-in SDK, which can't be had here:
 * no platform account (of a share or sign-in service) is ever signed in, so logout has none to end.
 * The app's own account is logged out by its callers (the launch screen with login_out).
 */
package com.quareto.sociax.t4.sharesdk;

public class ShareSDKManager {

    /** Signs the third-party platform accounts out; there are none here. */
    public static void logout() {
    }
}
