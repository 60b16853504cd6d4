/*
 * Contract for a pager adapter that exposes card views, their count and their base elevation.
 */
package com.fensania.bianjie.component;

import android.support.v7.widget.CardView;

public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 8;

    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();
}
