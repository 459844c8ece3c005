/*
 * Callback for a tap on an overlay item, given the item's index in that overlay's list.
 */
package com.garverix.baidu.map;

public interface ItemSelectListener {
	public abstract void onItemSelected(int itemIndex);
}
