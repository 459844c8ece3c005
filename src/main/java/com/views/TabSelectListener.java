/*
 * Callback that TabView invokes with the clicked tab view after repainting the tab backgrounds.
 */
package com.views;

import android.view.View;

public interface TabSelectListener
{
  void onTabSelected(View tab);
}
