/*
 * Extends the picture viewer with a popup toolbar and a list of photo marks passed in the starting
 * intent. onCreate reads the position, mark list and caller name, builds the toolbar, wraps the
 * marks in a PhotoMarkCollection and gives it to the base viewer at a clamped position.
 * setupToolbar swaps the toolbar layout to match the orientation and binds all eight buttons to
 * one shared click listener, so it runs again on each configuration change. The back key and the
 * options menu both act on the toolbar's expanded state, and onDestroy clears the collection and
 * the static instance.
 */
package com.garverix.baidu;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.garverix.baidu.data.PhotoMarkCollection;
import com.garverix.baidu.view.PopupToolbar;

import java.util.ArrayList;

public class PictureViewExtendActivity
  extends PictureViewActivity
{
  private static PictureViewExtendActivity instance = null;
  private final int mode;
  private ArrayList markList = null;
  private PhotoMarkCollection pictureAdapter = null;
  private View.OnClickListener toolbarClickListener;
  private String callerName = null;
  private StringBuilder logBuilder = null;
  
  /**
   * The constructor publishes this object in the static instance field, which onDestroy sets back
   * to null.
   */
  public PictureViewExtendActivity()
  {
    this.mode = 1;
    this.toolbarClickListener = new PictureToolbarClickListener(this);
    instance = this;
  }
  
  /**
   * An orientation that is neither landscape nor portrait leaves the current content in place, but
   * the buttons are still bound again.
   */
  private void setupToolbar()
  {
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      this.toolbar.replaceContent(this, R.layout.picture_popuptoolbar_toolbar_land);
    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      this.toolbar.replaceContent(this, R.layout.picture_popuptoolbar_toolbar);
    }
    this.toolbar.setButtonListener(R.id.rl_toolbar_returnmap, this.toolbarClickListener);
    this.toolbar.setButtonListener(R.id.rl_toolbar_delete, this.toolbarClickListener);
    this.toolbar.setButtonListener(R.id.rl_toolbar_note, this.toolbarClickListener);
    this.toolbar.setButtonListener(R.id.rl_toolbar_slide, this.toolbarClickListener);
    this.toolbar.setButtonListener(R.id.rl_toolbar_share, this.toolbarClickListener);
    this.toolbar.setButtonListener(R.id.rl_toolbar_leftrotate, this.toolbarClickListener);
    this.toolbar.setButtonListener(R.id.rl_toolbar_rightrotate, this.toolbarClickListener);
    this.toolbar.setButtonListener(R.id.rl_toolbar_mode, this.toolbarClickListener);
  }
  
  /**
   * Only key-down events are checked. A back press while the toolbar is expanded is consumed here
   * and never reaches the base class, while every other key goes on to super.
   */
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    if (event.getAction() == KeyEvent.ACTION_DOWN)
    {
      log("ViewExtend->dispatchKeyEvent");
      switch (event.getKeyCode())
      {
      case KeyEvent.KEYCODE_BACK:
        if (this.toolbar.isExpanded())
        {
          this.toolbar.setExpanded(true);
          return true;
        }
        break;
      }
    }
    return super.dispatchKeyEvent(event);
  }
  
  public void onConfigurationChanged(Configuration newConfig)
  {
    log("ViewExtend->onConfigurationChanged111");
    setupToolbar();
    super.onConfigurationChanged(newConfig);
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent startIntent = getIntent();
    int position = startIntent.getIntExtra("Position", 0);
    this.markList = startIntent.getParcelableArrayListExtra("MarkList");
    this.callerName = startIntent.getStringExtra("CallerName");
    log("ViewExtend->onCreate->mCallerNmae:" + this.callerName);
    this.toolbar = ((PopupToolbar)findViewById(R.id.poptb_pictureview));
    this.toolbar.setupView(this, R.layout.picture_popuptoolbar_toolbar);
    this.toolbar.setListener(new ExtendCloseListener(this));
    this.toolbar.setVisibility(View.VISIBLE);
    setupToolbar();
    this.toolbar.showCloseButton();
    this.pictureAdapter = new PhotoMarkCollection(getContentResolver(), this.markList);
    // The position is clamped into the list: with 5 marks, 7 becomes 4 and -2 becomes 0. An empty
    // list gives a count of 0, so the result is -1.
    if (position < 0) {
      position = 0;
    } else if (position >= this.pictureAdapter.getCount() - 1) {
      position = this.pictureAdapter.getCount() - 1;
    }
    setData(this.pictureAdapter, position);
  }
  
  public boolean onCreateOptionsMenu(Menu menu)
  {
    if (this.toolbar.isExpanded()) {
      this.toolbar.setExpanded(true);
    } else {
      this.toolbar.collapse();
    }
    // Returning false means no options menu is shown, so the menu key only drives the toolbar.
    return false;
  }
  
  protected void onDestroy()
  {
    log("ViewExtend->onDestroy");
    this.pictureAdapter.clear();
    this.pictureAdapter = null;
    this.markList = null;
    instance = null;
    super.onDestroy();
    // The toolbar is released after the base class's own teardown has run.
    this.toolbar.release();
  }
}
