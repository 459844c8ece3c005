/*
 * Hosts the photo and waymark screens as child activities inside one FrameLayout, using the
 * ActivityGroup's LocalActivityManager, while borrowing the popup toolbar, title bar and tab
 * switcher from MainActivity. showTab, showPicture and showPictureAt all pass through updateView,
 * which sets orientation, toolbar content and visibility for the new tab and destroys the outgoing
 * Picture or MarkInfo child. Each then starts the child under its ContentType name as id and puts
 * its decor view in the container. handleBack and closeCurrentTab step back from Picture to
 * PictureGird and from MarkInfo to WayMark. MainActivity.getInstance() must be non-null before
 * onCreate runs.
 */
package com.garverix.baidu;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.garverix.baidu.data.PhotoMarkCollection;
import com.garverix.baidu.data.MarkInfo;
import com.garverix.baidu.utils.LogTag;
import com.garverix.baidu.view.PopupToolbar;
import com.views.TabSelectListener;
import com.views.TabView;

import java.util.HashMap;

public class MarkActivity extends ActivityGroup {

	/**
	 * Set by the constructor and cleared in onDestroy, so getInstance returns null before this
	 * activity exists and after it is destroyed.
	 */
	private static MarkActivity instance = null;
	
	PopupToolbar toolbar = null;
	private final int delayMillis = 2000;
	private View titleBar = null;
	private TabView switcher = null;
	private FrameLayout trackContainer = null;
	private ContentType currentTab = null;
	/**
	 * Read from the launching intent in onCreate and handed unchanged to every child that showTab
	 * starts; it is null when the extra is absent.
	 */
	private HashMap queryCondition = null;
	/**
	 * Maps ContentType.toString() to the child activity class. Only Picture, PictureGird and
	 * WayMark are registered, so showTab for any other ContentType returns before updateView. The
	 * initial capacity is the ordinal of MAX_REGISTER_COUNT.
	 */
	private HashMap activityClasses = new HashMap(ContentType.MAX_REGISTER_COUNT.ordinal());
	private Handler handler = null;
	private android.content.SharedPreferences prefs = null;
	private View.OnClickListener toolbarClickListener = new MarkToolbarClickListener(this);
	private TabSelectListener switcherListener = new MarkSwitcherListener(this);
	
	/**
	 * The constructor publishes the instance, so getInstance works even before onCreate has run.
	 */
	public MarkActivity() {
		instance = this;
	}
	
	public static MarkActivity getInstance() {
		return instance;
	}
	
	/**
	 * Only logs the touch.
	 */
	public static void notifyTouch() {
	   
		logMessage("onTouch");
	}
	
	@Override 
	public void onCreate (Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		logMessage("onCreate");
		
		setContentView(R.layout.mark);

		prefs = getSharedPreferences("SysParam", MODE_PRIVATE);
		// The same map object is later put into each child's intent by showTab.
		queryCondition =  (HashMap) getIntent().getSerializableExtra("QueryCondition");

		
		handler = new Handler();
		activityClasses.put(ContentType.Picture.toString(), PictureViewActivity.class);
		activityClasses.put(ContentType.PictureGird.toString(), PictureListActivity.class);
		activityClasses.put(ContentType.WayMark.toString(), WayMarkListActivity.class);
		trackContainer = (FrameLayout)findViewById(R.id.fl_track_container);

		// Main的视图
		toolbar = MainActivity.getInstance().getPopupToolbar();
		// The toolbar and title bar belong to MainActivity, so the visibility changes made in
		// updateView show on MainActivity's screen.
		titleBar = MainActivity.getInstance().getTitleBar();
		
		this.switcher = MainActivity.getInstance().getTabView();
		// Replaces the shared tab view's content with this screen's two-button switcher and gives
		// the photo button the left background and the waymark button the right one.
		this.switcher.setLayout(this, R.layout.mark_switcher);
		this.switcher.setItemBackgrounds(R.id.bt_switcher_photo, R.drawable.titlebar_left_button_normal, R.drawable.titlebar_left_button_pressed);
		this.switcher.setItemBackgrounds(R.id.bt_switcher_waymark, R.drawable.titlebar_right_button_normal, R.drawable.titlebar_right_button_pressed);
		this.switcher.setTabListener(this.switcherListener);

		// currentTab is still null here, so updateView accepts PictureGird and the grid becomes
		// the first child shown.
		showTab(ContentType.PictureGird);
	}
	
	
	private static void logMessage(String message) {
		App.getInstance().getLogger().log(LogTag.MarkActivity, message);
	}
	
	/**
	 * Returns false for null or for the tab already showing, and callers then skip starting a
	 * child. Example: on PictureGird, showPicture first calls updateView(Picture), which hides the
	 * title bar and loads the picture toolbar. Because the old tab was PictureGird, the grid child
	 * is not destroyed.
	 */
	private boolean updateView(ContentType view) {
		if (view == null || view == this.currentTab)
			return false;

		// Collapses the toolbar before its content is swapped.
		this.toolbar.setExpanded(false);
		
		switch(view) {
		case Picture:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			this.toolbar.setVisibility(View.VISIBLE);
			this.titleBar.setVisibility(View.GONE);
			
			// Only landscape and portrait pick a layout. Any other orientation value keeps the
			// toolbar's previous content.
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE ){
	    		this.toolbar.replaceContent(this, R.layout.picture_popuptoolbar_toolbar_land);
	    	}else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT ){
	    		this.toolbar.replaceContent(this, R.layout.picture_popuptoolbar_toolbar);
	    	}
			
			// replaceContent inflates new buttons, so each listener must be attached again after
			// it.
			this.toolbar.setButtonListener(R.id.rl_toolbar_returnmap, 		toolbarClickListener);
	    	this.toolbar.setButtonListener(R.id.rl_toolbar_delete,  		toolbarClickListener);
	    	this.toolbar.setButtonListener(R.id.rl_toolbar_note, 			toolbarClickListener);
	    	this.toolbar.setButtonListener(R.id.rl_toolbar_slide, 			toolbarClickListener);
	    	this.toolbar.setButtonListener(R.id.rl_toolbar_share,			toolbarClickListener);
	    	this.toolbar.setButtonListener(R.id.rl_toolbar_leftrotate, 		toolbarClickListener);
	    	this.toolbar.setButtonListener(R.id.rl_toolbar_rightrotate,		toolbarClickListener);

	    	this.toolbar.setButtonListener(R.id.rl_toolbar_mode,toolbarClickListener);
	    	
	    	this.toolbar.showCloseButton();
	    	MainActivity.hideAD();
			break;
		case PictureGird:
			 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			this.toolbar.setVisibility(View.VISIBLE);
			this.titleBar.setVisibility(View.VISIBLE);
			this.switcher.selectTab(R.id.bt_switcher_photo);

			this.toolbar.replaceContent( this, R.layout.picturegrid_popuptoolbar_toolbar);

			this.toolbar.setButtonListener(R.id.rl_toolbar_setting, 		toolbarClickListener);
	    	this.toolbar.setButtonListener(R.id.rl_toolbar_delete,  		toolbarClickListener);
	    	this.toolbar.setButtonListener(R.id.rl_toolbar_slide, 			toolbarClickListener);
	    	this.toolbar.setButtonListener(R.id.rl_toolbar_share,			toolbarClickListener);

	    	this.toolbar.showCloseButton();
	    	// In landscape the ad is hidden; in portrait canShowAD(false, true) is called.
	    	if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE ){
	    		MainActivity.hideAD();
	    	}else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT ){
	    		MainActivity.getInstance().canShowAD(false, true);
	    	}
			break;
		case WayMark:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			this.toolbar.setVisibility(View.GONE);
			this.titleBar.setVisibility(View.VISIBLE);
			this.switcher.selectTab(R.id.bt_switcher_waymark);
			break;
		case MarkInfo:
			// MarkInfo is the only tab that locks the orientation to portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.toolbar.setVisibility(View.GONE);
			this.titleBar.setVisibility(View.GONE);
			break;
		}

		// Only a Picture or MarkInfo child is destroyed when leaving it. The grid and waymark
		// children stay registered under their ids. getCurrentId still names the outgoing child,
		// because no new child has been started yet.
		if (this.currentTab != null) {
			switch(this.currentTab) {
			case Picture:
			case MarkInfo:
				getLocalActivityManager().destroyActivity(getLocalActivityManager().getCurrentId(), true);
				break;
			}
		}
		// Updated last, so the switch above still sees the outgoing tab.
		this.currentTab = view;
		
		return true;
	}

	/**
	 * Closes this screen before switching MainActivity to the map, so
	 * TrackMapActivity.getInstance() must already exist when focusMark is called.
	 */
	public final void showTrackMap(MarkInfo trackData) {
		closeCurrentTab();
		// closeCurrentTab may have just started the grid (from Picture) or the waymark list (from
		// MarkInfo), so both ids are destroyed explicitly.
		getLocalActivityManager().destroyActivity(ContentType.PictureGird.toString(), true);
		getLocalActivityManager().destroyActivity(ContentType.WayMark.toString(), true);
		MainActivity.getInstance().closeCurrentActivity();
		MainActivity.getInstance().updateView( MainTab.MAP);
		TrackMapActivity.getInstance().focusMark(trackData);
	}
	
	public final void showPicture(PhotoMarkCollection dataSource) {
		
		// A second call while Picture is already showing does nothing, because updateView returns
		// false for the same tab.
		if (dataSource == null || !updateView(ContentType.Picture))
			return;
		
		this.trackContainer.removeAllViews();
		Intent intent = new Intent(this, PictureViewActivity.class);
		// The slideshow flag is set only here. showPictureAt starts the same viewer at a chosen
		// index without it.
		intent.putExtra("slideshow", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The child is started before setData so that PictureViewActivity.getInstance()
		// refers to the newly created viewer.
		View win = getLocalActivityManager().startActivity(ContentType.Picture.toString(), intent).getDecorView();
		
		PictureViewActivity.getInstance().setData(dataSource, 0);
		
		// The decor view is added only after setData has given the viewer its collection.
		this.trackContainer.addView(win);
	}
	
	/**
	 * Same steps as showPicture, but the viewer opens at index pos instead of 0.
	 */
	public final void showPictureAt(PhotoMarkCollection dataSource, int pos) {
		
		if (dataSource == null || !updateView(ContentType.Picture))
			return;
		
		this.trackContainer.removeAllViews();
		Intent intent = new Intent(this, PictureViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View win = getLocalActivityManager().startActivity(ContentType.Picture.toString(), intent).getDecorView();
		
		PictureViewActivity.getInstance().setData(dataSource, pos);
		
		this.trackContainer.addView(win);
	}
	
	public final void showTab(ContentType view) {
		logMessage("UpdateView-->" + view.toString());
		// The registry lookup comes before updateView, so an unregistered tab changes neither the
		// toolbar nor currentTab.
		Class clazz = (Class)this.activityClasses.get(view.toString());
		if (clazz == null || !updateView(view))
			return;
		// Removes the previous child's decor view; otherwise the FrameLayout would stack the new
		// window over it.
		this.trackContainer.removeAllViews();
		Intent intent = new Intent(this, clazz);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("QueryCodition", this.queryCondition);
		// The child id equals view.toString(), which is the id that showTrackMap and handleBack
		// pass to destroyActivity.
		View win = getLocalActivityManager().startActivity(view.toString(), intent).getDecorView();
		this.trackContainer.addView(win);
	}
	
	/**
	 * Switching on a null enum throws, so currentTab must already be set, as it is after onCreate.
	 * Only the grid receives forwarded keys.
	 */
	public final boolean forwardPictureAction(int keyCode) {
		switch(currentTab) {
		case PictureGird:
			return PictureListActivity.getInstance().handleKeyDown(keyCode);
		default:
			return false;
		}
	}
	
	/**
	 * Returns false when back only stepped inside this screen (Picture to PictureGird, MarkInfo to
	 * WayMark). Otherwise it destroys both list children and returns true so the caller can leave
	 * the screen.
	 */
	public final boolean handleBack() {

		logMessage("onBack:" + this.currentTab);
		
		switch(this.currentTab){
		case Picture:
			showTab(ContentType.PictureGird);
			break;
		case MarkInfo:
			showTab(ContentType.WayMark);
			break;
		default:
			getLocalActivityManager().destroyActivity(ContentType.PictureGird.toString(), true);
			getLocalActivityManager().destroyActivity(ContentType.WayMark.toString(), true);
			return true;
		}

		return false;
	}
	
	public final ContentType getCurrentTab(){
		return this.currentTab;
	}
	
	/**
	 * Follows the same back steps as handleBack, but the default case destroys only the currently
	 * running child instead of both list children.
	 */
	public final boolean closeCurrentTab(){		
		logMessage("closeCurActivity:"+this.currentTab);
		switch(this.currentTab){
		case Picture:
			showTab(ContentType.PictureGird);
			return false;
		case MarkInfo:
			showTab(ContentType.WayMark);
			return false;
		default:			
			getLocalActivityManager().destroyActivity(getLocalActivityManager().getCurrentId(), true);
			return true;
		}		
	}



    /**
     * Runs when the activity handles the configuration change itself. Only the Picture and
     * PictureGird tabs react; WayMark and MarkInfo change nothing here.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
	super.onConfigurationChanged(config);

	switch (this.currentTab) {
	// 图片显示窗口
	case Picture:
	    if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE ){
	    	this.toolbar.replaceContent(this, R.layout.picture_popuptoolbar_toolbar_land);
	    }else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT ){
	    	this.toolbar.replaceContent(this, R.layout.picture_popuptoolbar_toolbar);
	    }
	    this.toolbar.setButtonListener(R.id.rl_toolbar_returnmap,    toolbarClickListener);
	    this.toolbar.setButtonListener(R.id.rl_toolbar_delete, toolbarClickListener);
	    this.toolbar.setButtonListener(R.id.rl_toolbar_note,     toolbarClickListener);
	    this.toolbar.setButtonListener(R.id.rl_toolbar_slide,     toolbarClickListener);
	    this.toolbar.setButtonListener(R.id.rl_toolbar_share,    toolbarClickListener);
	    this.toolbar.setButtonListener(R.id.rl_toolbar_leftrotate,    toolbarClickListener);
	    this.toolbar.setButtonListener(R.id.rl_toolbar_rightrotate,    toolbarClickListener);
	    this.toolbar.setButtonListener(R.id.rl_toolbar_mode,    toolbarClickListener);
	   
	    // The change is forwarded by hand to the embedded viewer so that it can lay itself out
	    // again.
	    PictureViewActivity.getInstance().onConfigurationChanged(config);
	    break;

	// 图片概览窗口
	case PictureGird:
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE ){
    		MainActivity.hideAD();
    	}else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT ){
    		MainActivity.getInstance().canShowAD(false, true);
    	}
	   
	    break;

	}
    }
	
	@Override
	protected void onStop() {
		logMessage("onStop");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		logMessage("onDestroy");
		// Clears the registry and the handler reference, then resets instance so later getInstance
		// calls return null.
		if (this.activityClasses != null) {
			this.activityClasses.clear();
			this.activityClasses = null;
		}
		if (this.handler != null) {
			this.handler = null;
		}
		instance = null;
		
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		logMessage("onNewIntent");
		super.onNewIntent(intent);
	}

}
