/*
 * Writes exceptions to the Android error log under one tag.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger
{

    public static final String TAG = "ErrorLogger";

    private ErrorLogger() { }

    public static void log(Exception exception)
    {
        // valueOf prints a null message as "null".
        Log.e(TAG, String.valueOf(exception.getMessage()), exception);
    }
}
