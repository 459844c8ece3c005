/*
 * Holds, for one tab view id, the background resources for its normal and selected states. TabView
 * creates one per id and swaps in a new one to change them, since nothing here alters the fields
 * after construction.
 */
package com.views;

final class TabItem
{
  private int id = 0;
  private TabView tabView = null;
  private int normalBackground = 0;
  private int selectedBackground = 0;
  
  public TabItem(TabView view, int id, int normalBackground, int selectedBackground)
  {
    this.tabView = view;
    this.id = id;
    this.normalBackground = normalBackground;
    this.selectedBackground = selectedBackground;
  }
  
  final int getId()
  {
    return this.id;
  }
  
  final int getNormalBackground()
  {
    return this.normalBackground;
  }
  
  final int getSelectedBackground()
  {
    return this.selectedBackground;
  }
}
