package com.views;

import android.view.View;

/**
 * Callback for a tab tapped by the user.
 */
public abstract interface TabSelectListener
{
  /**
   * Receives the clicked child view; identify the tab by its id.
   */
  public abstract void onTabSelected(View paramView);
}
