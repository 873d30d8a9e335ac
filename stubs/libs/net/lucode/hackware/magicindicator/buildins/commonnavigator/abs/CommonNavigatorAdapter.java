/* Stand-in for the MagicIndicator library's CommonNavigatorAdapter, written for this project. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/** Gives a CommonNavigator its tabs: how many, each tab's title view and the indicator. */
public abstract class CommonNavigatorAdapter {
    /**
     * The library's adapter also has notifyDataSetChanged; this one doesn't.
     */
    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
