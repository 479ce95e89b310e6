/*
 * Callbacks that TopBar invokes when its left or right button is tapped.
 */
package com.norvetra.util.view;

/**
 * TopBar左右按钮的点击回调
 */
public interface TopBarClickListener {
    void leftBtnClick();

    void rightBtnClick();
}
