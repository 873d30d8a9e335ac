/* Stand-in for the MagicIndicator library's IPagerTitleView, written for this project. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A tab title in a CommonNavigator (the title must be a View). As the pager moves, the title of
 * the page coming in is told how far it has entered and the one going out how far it has left,
 * from 0 to 1; the selected title has fully entered and the others have fully left.
 */
public interface IPagerTitleView {
    /**
     * The library's method also gets index, count, direction.
     */
    void onEnter(float enterPercent);

    void onLeave(float leavePercent);
}
