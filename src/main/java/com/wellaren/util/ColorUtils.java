package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils
{

    private ColorUtils() { }

    /**
     * Returns -1 (opaque white) for a dark colour and opaque black for a light one, by the colour's luminance.
     */
    public static int getContrastColor(int color)
    {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance < 128 ? Color.WHITE : Color.BLACK;
    }
}
