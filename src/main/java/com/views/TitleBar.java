/*
 * Implements a title bar that inflates a caller-chosen layout into itself and then configures a
 * left button, a right button and a title text found by fixed resource ids. Each setter looks its
 * view up again on every call. A setter silently does nothing when the inflated layout lacks that
 * id, so setters only take effect after inflateLayout.
 */
package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garverix.baidu.R;

public class TitleBar
  extends FrameLayout
{
  public TitleBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public final void inflateLayout(int layoutId)
  {
    // Because attachToRoot is true, the inflated views become children of this bar. Calling this
    // twice adds a second copy alongside the first.
    LayoutInflater.from(getContext()).inflate(layoutId, this, true);
  }
  
  public final void setLeftClickListener(View.OnClickListener listener)
  {
    Button leftBtn = (Button)findViewById(R.id.bt_titlebar_left);
    if (leftBtn != null) {
      leftBtn.setOnClickListener(listener);
    }
  }
  
  public final void setLeftBackground(int resId)
  {
    Button leftBtn = (Button)findViewById(R.id.bt_titlebar_left);
    if (leftBtn != null) {
      leftBtn.setBackgroundResource(resId);
    }
  }
  
  public final void setRightClickListener(View.OnClickListener listener)
  {
    Button rightBtn = (Button)findViewById(R.id.bt_titlebar_right);
    if (rightBtn != null) {
      rightBtn.setOnClickListener(listener);
    }
  }
  
  /**
   * Expects a View visibility constant such as VISIBLE, INVISIBLE or GONE.
   */
  public final void setRightVisibility(int visibility)
  {
    Button rightBtn = (Button)findViewById(R.id.bt_titlebar_right);
    if (rightBtn != null) {
      rightBtn.setVisibility(visibility);
    }
  }
  
  public final void setRightBackground(int resId)
  {
    Button rightBtn = (Button)findViewById(R.id.bt_titlebar_right);
    if (rightBtn != null) {
      rightBtn.setBackgroundResource(resId);
    }
  }
  
  /**
   * resId is a string resource, not literal text.
   */
  public final void setTitleText(int resId)
  {
    TextView titleText = (TextView)findViewById(R.id.tv_titlebar_title);
    if (titleText != null) {
      titleText.setText(resId);
    }
  }
}
