/*
 * Holds the contract through which a scrolling page hands over its scrolling View.
 */
package com.norvetra.util.tablayout;

import android.view.View;

/**
 * 可滚动页面的约定: 页面(ScrollFragment)提供自己的滚动View
 */
public class ScrollableHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }
}
