/*
 * Shows toasts: showShort calls show with LENGTH_SHORT, which builds the toast and displays it at
 * once.
 */
package com.jallafen.gamesdk.common.utils_base.utils;

import android.content.Context;
import android.widget.Toast;

public class T {

    public static void showShort(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
