/*
 * Callback for a button inside a list item; it receives the item's position.
 */
package com.jalreto.elearning.util;

/**
 * 列表项中按钮的点击回调
 */
public interface Onclick {

	void onClickButton(int position);
}
