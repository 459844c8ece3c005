/*
 * Pages the offline help screens. Each page is a view held in the activity's pageViews list, and
 * the list's size sets the page count.
 */
package com.garverix.baidu;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

final class HelpPagerAdapter extends PagerAdapter
{
  private OffLineHelpActivity activity;

  HelpPagerAdapter(OffLineHelpActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public int getCount()
  {
    return this.activity.pageViews.size();
  }

  @Override
  public Object instantiateItem(View view, int position)
  {
    ((ViewPager)view).addView((View)this.activity.pageViews.get(position), 0);
    // The page view itself is the key object, so isViewFromObject can match it by identity.
    return this.activity.pageViews.get(position);
  }

  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    return view == (View)object;
  }

  @Override
  public void destroyItem(View view, int position, Object object)
  {
    ((ViewPager)view).removeView((View)this.activity.pageViews.get(position));
  }
}
