/*
 * Activity group that shows a list of tracks, passed in the intent with a start position, through
 * one embedded child page at a time: the editor or the statistics page. showPage destroys the
 * current child and starts the requested one, passing it the track at position. selectTrack clamps
 * position and pushes that track into whichever child is live, reaching it through its static
 * instance. Back presses and touches go to the editor while it is showing, so unsaved edits can be
 * confirmed first. The previous and next buttons are refreshed on changes, and a handler timer
 * fades them.
 */
package com.garverix.baidu;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garverix.baidu.data.TrackInfo;
import com.garverix.baidu.utils.LogTag;
import com.views.TabView;
import com.views.TabSelectListener;
import com.views.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

public class TrackInfoActivity extends ActivityGroup {

	private static TrackInfoActivity instance = null;
	public static TrackInfoActivity getInstance() { return instance; }
	
	TabView tabSwitcher = null;
	private TitleBar titleBar = null;
	private SharedPreferences prefs;
	private FrameLayout pageContainer;
	private InfoPage currentPage = null;
	private boolean newTrack;
	private boolean updateTrack;
	/**
	 * Holds the parcelled tracks from the TrackList extra. showPage reads it only when it is
	 * non-null.
	 */
	private ArrayList trackList = null;
	/**
	 * Maps a page's name to the activity class showPage starts for it. Pages with no entry are
	 * ignored.
	 */
	private HashMap pages;
	int position = 0;
	/**
	 * A track to browse on the map. It is held until onDestroy when MainActivity is not on its
	 * TRACKINFO tab.
	 */
	private TrackInfo pendingTrack = null;
	
	Handler handler = null;
	private final int hideDelay = 2000;
	Button prevButton;
	Button nextButton;
	
	public TrackInfoActivity(){
		
		super();
		instance = this;
		// Sized from the ordinal of the last page constant.
		pages = new HashMap(InfoPage.MAX_REGISTER_COUNT.ordinal());
	}
	
	private TabSelectListener tabListener = new TrackInfoSwitcherListener(this);
	private View.OnClickListener clickListener = new TrackInfoClickListener(this);
	
	private void selectTrack(int index){
		
		// Clamps the index to the list: with 3 tracks, 3 becomes 2 and -1 becomes 0. The selected
		// track then goes to whichever child page is live.
		if (index > trackList.size() - 1){
			index = trackList.size() - 1;
		}
		if (index < 0){
			index = 0;
		}
		
		position = index;
		
		switch (currentPage){
		case BaseInfo:
		    if (TrackEditActivity.getInstance() != null){
		        TrackEditActivity.getInstance().setTrackInfo((TrackInfo)trackList.get(position));
		    }
		    break;
		case Statistics:
		    if (TrackStatisticsActivity.getInstance() != null){
		        TrackStatisticsActivity.getInstance().showTrackInfo((TrackInfo)trackList.get(position));
		    }
		    break;
		}

		updateNavButtons();
	}
	
	/**
	 * Static entry point so that listener objects given this activity can select by index.
	 */
	static void selectTrackAt(TrackInfoActivity activity, int index){
		
		activity.selectTrack(index);
	}
	
	private static void logEvent(String message){
		
		App.getInstance().getLogger().log(LogTag.TrackInfoActivity, message);
	}
	
	public final void showPage(InfoPage newPage) {
		
		logEvent("UpdateView-->" + newPage.toString());
		
		boolean switchView =  false;
		
		Class c = (Class)pages.get(newPage.toString());
		if (c != null){
			// A page that is already current is not restarted. A new page locks portrait
			// orientation and moves the tab highlight to match.
			if (newPage != null && newPage != currentPage) {
				
				switch (newPage){
				case Statistics:
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					tabSwitcher.selectTab(R.id.bt_switcher_statistics);
					break;
				case BaseInfo:
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					tabSwitcher.selectTab(R.id.bt_switcher_baseinfo);
					break;
				}
				
				// The running child is destroyed before the new one starts, so only one embedded
				// page is alive at a time.
				this.getLocalActivityManager().destroyActivity(this.getLocalActivityManager().getCurrentId(), true);
				
				currentPage = newPage;
				
				switchView = true;
				}
			
			if (switchView){

				pageContainer.removeAllViews();
				
				// The child gets the same mode flags and, if there is a list, the track at
				// position, which TrackEditActivity reads in its onCreate.
				Intent intent = new Intent(this, c); 
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("NewTrack", newTrack);
				intent.putExtra("UpdateTrack", updateTrack);
				if (trackList != null){
					intent.putExtra("TrackInfo", (Parcelable)trackList.get(position));
				}
				View window = this.getLocalActivityManager().startActivity(newPage.toString(), intent).getDecorView();
				pageContainer.addView(window);
			}
		}
	}
	
	public final void setTrackInfo(TrackInfo track){
		
		// Browsing happens now, switching MainActivity to the map, only when MainActivity is on
		// the TRACKINFO tab. Otherwise it waits for onDestroy.
		MainActivity.getInstance().closeCurrentActivity();
		if (MainActivity.getInstance().getCurrentMode() != MainTab.TRACKINFO){
			
			pendingTrack = track;
		}
		else{
		
			App.getInstance().getTrackRecorder().browseTrack(track);
			MainActivity.getInstance().updateView(MainTab.MAP);
		}
	}
	
	public final void navigateTrack(boolean next){
		
		// Steps one track. selectTrack's clamping means a step past either end reselects the same
		// track.
		if (next){
			selectTrack(position + 1);
		}
		else{
			selectTrack(position - 1);
		}
	}
	
	public final InfoPage getCurrentPage(){
		
		return currentPage;
	}
	
	/**
	 * Buttons show only when a neighbour exists. Any state change restarts a 2000 ms timer after
	 * which fadeRunnable runs; new and updated tracks never show them.
	 */
	public final void updateNavButtons(){
		
		if (newTrack || updateTrack){
			prevButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
			return; 
		}
		handler.removeCallbacks(hideRunnable);
		handler.removeCallbacks(fadeRunnable);
		
		if (position <= 0){
			prevButton.setVisibility(View.INVISIBLE);
		}
		else{
			prevButton.setVisibility(View.VISIBLE);
		}
		// With 3 tracks and position 2, next is hidden and previous is shown.
		if (position >= trackList.size() - 1){
			nextButton.setVisibility(View.INVISIBLE);
		}
		else{
			nextButton.setVisibility(View.VISIBLE);
		}
			
		handler.postDelayed(fadeRunnable, hideDelay);
	}
	
	private Runnable fadeRunnable = new TrackInfoFadeRunnable(this);
	Runnable hideRunnable = new TrackInfoHideRunnable(this);
	
	public final void hideNavButtonsNow(){
		
		// Cancels both timers and runs the hide step right away. It does nothing once onDestroy
		// has cleared the handler.
		if (handler != null){
			handler.removeCallbacks(hideRunnable);
			handler.removeCallbacks(fadeRunnable);
			hideRunnable.run();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		
		if (event.getAction() == KeyEvent.ACTION_DOWN){
			
			logEvent("dispatchKeyEvent");
			switch (event.getKeyCode()){
			
			case KeyEvent.KEYCODE_BACK:
				// On the base page, the editor decides. If it opened a save dialog, the key is
				// consumed. Otherwise the child is destroyed and the key still reaches the default
				// handling.
				switch (currentPage){
				case BaseInfo:
					if (!TrackEditActivity.getInstance().handleBack()){
						return true;
					}
					break;
				}
				this.getLocalActivityManager().destroyActivity(this.getLocalActivityManager().getCurrentId(), true);
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	public final void removeCurrentTrack(){
		
		// With 3 tracks and position 2, removal leaves 2 tracks and position is clamped to 1.
		// Removing the last track closes the page through MainActivity.
		trackList.remove(position);
		logEvent("mTrackList size:" + trackList.size());
		if (trackList.size() == 0){
			MainActivity.getInstance().closeCurrentActivity();
		}
		else{
			if (position >= trackList.size())
				position = trackList.size() - 1;
			selectTrack(position);
		}
	}

	
	public final boolean finishPage(){
		
		this.getLocalActivityManager().destroyActivity(this.getLocalActivityManager().getCurrentId(), true);
		// The group finishes itself only when MainActivity is not on its TRACKINFO tab.
		if (MainActivity.getInstance().getCurrentMode() != MainTab.TRACKINFO){
		
			finish();
		}
		return true;
	}
	
	public final boolean handleBack(){
		
		logEvent("onBack:" + currentPage);
		boolean result = true;
		
		// BaseInfo falls through to default, so once the editor agrees, the child is destroyed as
		// for any other page. The method returns false only while a save dialog is open.
		switch (currentPage){
		case BaseInfo:
			if (!TrackEditActivity.getInstance().handleBack()){
				return false;
			}
		default:
			this.getLocalActivityManager().destroyActivity(this.getLocalActivityManager().getCurrentId(), true);
		}
		
		return result;
	}

	public final void showStatistics(){
		
		showPage(InfoPage.Statistics);
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 
	    super.onConfigurationChanged(newConfig); 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		logEvent("onCreate");
		this.setContentView(R.layout.trackinfo);
		
		prefs = this.getSharedPreferences("SysParam", MODE_PRIVATE);

		Intent intent = this.getIntent();
		
		newTrack = intent.getBooleanExtra("NewTrack", false);
		updateTrack = intent.getBooleanExtra("UpdateTrack", false);
		// Intent extras are read before showPage, which passes the mode flags and current track on
		// to the child.
		trackList = intent.getParcelableArrayListExtra("TrackList");
		position = intent.getIntExtra("Position", 0);
		
		// Created before the first updateNavButtons call, which posts the fade timer on it.
		handler = new Handler();
		
		// Pages must be registered before showPage, which looks up the class by the page's name.
		pages.put(InfoPage.BaseInfo.toString(), TrackEditActivity.class);
		pages.put(InfoPage.Statistics.toString(), TrackStatisticsActivity.class);
		
		pageContainer = (FrameLayout)this.findViewById(R.id.fl_trackinfo_container);
			
		titleBar = (TitleBar)this.findViewById(R.id.tb_trakinfo_titlebar);
		titleBar.inflateLayout(R.layout.tabtitlebar);
		titleBar.setLeftBackground(R.drawable.titlebar_back_button_bg);
		titleBar.setRightVisibility(View.INVISIBLE);
		titleBar.setLeftClickListener(clickListener);
		
		tabSwitcher = (TabView)titleBar.findViewById(R.id.ft_titlebar_switcher);
		tabSwitcher.setLayout(this, R.layout.trackinfo_switcher);
		tabSwitcher.setItemBackgrounds(R.id.bt_switcher_baseinfo, R.drawable.titlebar_left_button_normal,
				R.drawable.titlebar_left_button_pressed);
		tabSwitcher.setItemBackgrounds(R.id.bt_switcher_statistics, R.drawable.titlebar_right_button_normal,
				R.drawable.titlebar_right_button_pressed);
		tabSwitcher.setTabListener(tabListener);

		prevButton = (Button)this.findViewById(R.id.bt_trackinfo_switcher_left);
		nextButton =(Button)this.findViewById(R.id.bt_trackinfo_switcher_right);
		prevButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		showPage(InfoPage.BaseInfo);
		updateNavButtons();
	}

	@Override
	protected void onDestroy() {
		
		logEvent("onDestroy");
		// Runs the browse that setTrackInfo deferred, then switches MainActivity to the map.
		if (pendingTrack != null){
			App.getInstance().getTrackRecorder().browseTrack(pendingTrack);
			MainActivity.getInstance().updateView(MainTab.MAP);
			pendingTrack = null;
		}
		if (pages != null){
			pages.clear();
			pages = null;
		}
		if (handler != null){
			handler.removeCallbacks(hideRunnable);
			handler.removeCallbacks(fadeRunnable);
			handler = null;
		}
		trackList = null;
		tabSwitcher.reset();
		// An earlier page destroyed after the next one opened leaves the newer instance in place.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		logEvent("onNewIntent");
		
		super.onNewIntent(intent);
	}

	
	@Override
	protected void onStop() {
		
		logEvent("onStop");
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// On the base page, touches go to the editor, which refreshes the buttons only when
		// nothing is unsaved. On the statistics page, they refresh the buttons directly.
		switch (currentPage){
		case BaseInfo:
			TrackEditActivity.getInstance().onTouchEvent(event);
			break;
		case Statistics:
			updateNavButtons();
			break;
		}
		
		return super.onTouchEvent(event);
	}
}
