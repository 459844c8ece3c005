/*
 * Implements a tab strip. setLayout inflates a layout whose direct children are the tabs,
 * setItemBackgrounds records background pairs per child id, and setTabListener attaches click
 * handling to each child. A click or selectTab runs updateBackgrounds, which remembers the
 * selected id and gives each child its selected or normal background from the matching TabItem.
 * Order matters: setLayout clears recorded items, so backgrounds must be set afterwards, and
 * setTabListener does nothing until a container exists. After reset, both the container and the
 * item list are gone, and setItemBackgrounds then records nothing.
 */
package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class TabView
  extends FrameLayout
  implements View.OnClickListener
{
  private TabSelectListener listener = null;
  private ViewGroup container = null;
  private List items = null;
  /**
   * -1 means no tab has been selected yet.
   */
  private int selectedId = -1;
  private String tag = "debug";
  
  public TabView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.items = new ArrayList();
  }
  
  /**
   * Only direct children of the container are repainted. A child with no matching TabItem is
   * logged and keeps its current background.
   */
  private void updateBackgrounds(int viewId)
  {
    this.selectedId = viewId;
    int count = this.container.getChildCount();
    for (int i = 0; i < count; i++)
    {
      View view = this.container.getChildAt(i);
      
      // Example: with viewId 7, only the child whose id is 7 gets its selected background, and
      // every other matched child gets its normal one.
      boolean selected = viewId == this.container.getChildAt(i).getId();
      // Fast path for an item list in the same order as the children; a child past the list's
      // end is looked up by id.
      if (i < this.items.size() && view.getId() == ((TabItem)this.items.get(i)).getId())
      {
        view.setBackgroundResource(selected ? 
          ((TabItem)this.items.get(i)).getSelectedBackground() : 
          ((TabItem)this.items.get(i)).getNormalBackground());
      }
      else
      {
        // Child order differs from item order; look the item up by id.
        int id = view.getId();
        int size = this.items.size();
        int j = -1;
        for (int index = 0; index < size; index++) {
          if (id == ((TabItem)this.items.get(index)).getId())
          {
            j = index;
            break;
          }
        }
        if (j >= 0) {
          view.setBackgroundResource(selected ? 
            ((TabItem)this.items.get(j)).getSelectedBackground() : 
            ((TabItem)this.items.get(j)).getNormalBackground());
        } else {
          // The background is left unchanged here.
          Log.e(this.tag, "other");
        }
      }
    }
  }
  
  public final void reset()
  {
    removeAllViews();
    if (this.container != null)
    {
      this.container.removeAllViews();
      this.container = null;
    }
    if (this.items != null)
    {
      this.items.clear();
      this.items = null;
    }
  }
  
  /**
   * If an item already has this id, it is replaced in place and keeps its position, which keeps
   * the fast index match in updateBackgrounds. Otherwise the new item is appended.
   */
  public final void setItemBackgrounds(int viewId, int normalBg, int selectedBg)
  {
    if (this.items != null)
    {
      int i = this.items.size();
      int j = -1;
      for (int index = 0; index < i; index++) {
        if (((TabItem)this.items.get(index)).getId() == viewId)
        {
          j = index;
          break;
        }
      }
      if (j >= 0) {
        this.items.set(j, new TabItem(this, viewId, normalBg, selectedBg));
      } else {
        this.items.add(new TabItem(this, viewId, normalBg, selectedBg));
      }
    }
  }
  
  public final void setLayout(Context context, int layoutId)
  {
    this.container = ((ViewGroup)LayoutInflater.from(context).inflate(layoutId, null));
    // Recorded items describe the previous layout's children, so they are dropped along with it.
    if (this.items != null) {
      this.items.clear();
    }
    removeAllViews();
    addView(this.container);
  }
  
  public final void setTabListener(TabSelectListener listener)
  {
    if (this.container == null) {
      return;
    }
    this.listener = listener;
    // Each direct child gets this view as its click handler, so clicks arrive in onClick below.
    int count = this.container.getChildCount();
    for (int i = 0; i < count; i++)
    {
      int viewId = this.container.getChildAt(i).getId();
      if (this.container != null)
      {
        View view = this.container.findViewById(viewId);
        if (view != null) {
          view.setOnClickListener(this);
        }
      }
    }
    // Only before any selection: this paints every matched child with its normal background. Once
    // a tab has been selected, a later call leaves the backgrounds as they are.
    if (-1 == this.selectedId) {
      updateBackgrounds(this.selectedId);
    }
  }
  
  /**
   * Returns false when there is no layout or no view with this id in the container tree. The
   * listener is not notified.
   */
  public final boolean selectTab(int viewId)
  {
    if (this.container == null) {
      return false;
    }
    View view = this.container.findViewById(viewId);
    if (view == null) {
      return false;
    }
    updateBackgrounds(view.getId());
    return true;
  }
  
  @Override
  public void onClick(View v)
  {
    // While the listener is null, clicks neither repaint nor notify.
    if (this.listener != null)
    {
      updateBackgrounds(v.getId());
      this.listener.onTabSelected(v);
    }
  }
}
