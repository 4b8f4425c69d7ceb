/*
 * Shows the given message as a plain, long-duration Android toast.
 */
package com.happyPlay.custom.toast;

import android.content.Context;
import android.widget.Toast;

public class T {

    public static void showAnimErrorToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
