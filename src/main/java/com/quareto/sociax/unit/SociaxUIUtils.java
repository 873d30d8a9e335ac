/*
 * Gathers form and screen helpers in one place: a phone-number check, plus keyboard, dp and window
 * helpers that pass straight to UnitSociax.
 */
package com.quareto.sociax.unit;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.quareto.sociax.t4.unit.UnitSociax;

/** Helpers for forms and screens; the screen and keyboard ones are UnitSociax's. */
public class SociaxUIUtils {

    /** Whether a text is a mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isPhone(String text) {
        // matches needs the whole text to fit: "13812345678" passes, while "+8613812345678" and
        // ten-digit numbers fail.
        return text.matches("1[3-9]\\d{9}");
    }

    public static void hideSoftKeyboard(Context context, View view) {
        UnitSociax.hideSoftKeyboard(context, view);
    }

    public static void showSoftKeyborad(Context context, EditText input) {
        UnitSociax.showSoftKeyborad(context, input);
    }

    public static int dip2px(Context context, float dp) {
        return UnitSociax.dip2px(context, dp);
    }

    public static int getWindowWidth(Context context) {
        return UnitSociax.getWindowWidth(context);
    }
}
