/*
 * Reads a numeric app id from the end of the package name and handles the Up item for any screen;
 * both are static helpers with no state.
 */
package com.mivorio.dev730033.app845160;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's id, read from the last part of its package name ("app845160" gives 845160), and the
 * options items that every screen shares.
 */
final class AppIdProvider {

    /**
     * Matches ".app" plus digits only at the very end, so "x.app12" gives 12 while "x.app" or
     * "x.app12.y" finds no match.
     */
    private static final Pattern APP_ID = Pattern.compile("\\.app(\\d+)$");

    private AppIdProvider() {
    }

    /**
     * The app id, or -1 when the package name carries none.
     */
    static int resolve(Context context) {
        Matcher matcher = APP_ID.matcher(context.getPackageName());
        // Digits too many for an int make parseInt throw NumberFormatException rather than return
        // -1.
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
    }

    /**
     * Up closes the screen and goes back to the one that opened it. Returns whether the item was
     * handled.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }
}
