/*
 * Reads two grid settings from resources, so they can differ by screen configuration; the width
 * comes back already converted to whole pixels.
 */
package com.mivorio.dev730033.app845160;

import android.content.Context;

/**
 * Grid settings from resources: whether the column count adapts to the width, and the preferred
 * width of the grid that the columns divide.
 */
final class GridSizing {

    private GridSizing() {
    }

    static boolean useAdaptiveColumns(Context context) {
        return context.getResources().getBoolean(R.bool.adaptive_grid_columns);
    }

    static int getPreferredGridWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.preferred_grid_width);
    }
}
