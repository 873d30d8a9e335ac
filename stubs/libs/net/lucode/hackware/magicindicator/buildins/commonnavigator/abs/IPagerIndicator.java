/* Stand-in for the MagicIndicator library's IPagerIndicator, written for this project. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * The mark under the selected tab of a CommonNavigator (the indicator must be a View). It is given
 * the title views to measure against, and follows the pager's scrolling between them.
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * The library passes PositionData here, not title views.
     */
    void onPositionDataProvide(List<View> titleViews);
}
