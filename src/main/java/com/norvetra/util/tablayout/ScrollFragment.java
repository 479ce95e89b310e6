/*
 * Joins BaseFragment to the ScrollableHelper scroll-container contract for subclasses.
 */
package com.norvetra.util.tablayout;

import com.norvetra.base.BaseFragment;

public abstract class ScrollFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {
}
