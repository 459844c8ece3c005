/*
 * Shows an offline-map help guide as a swipeable pager of image pages with a row of dot indicators
 * under it. onCreate inflates one page per entry in helpImages, gives the list to HelpPagerAdapter
 * and attaches OffLinePageChangeListener, both built with this activity. A SlideGuideDialog is
 * shown over the pager at start and closed through HelpDialogClickListener. The back key finishes
 * the activity.
 */
package com.garverix.baidu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garverix.baidu.view.SlideGuideDialog;

import java.util.ArrayList;
import java.util.List;

public class OffLineHelpActivity extends Activity {

	private ViewPager viewPager;
	private LayoutInflater inflater;
	private View pageItemView;
	List pageViews;
	private HelpPagerAdapter pagerAdapter;
	private String[] helpTitles = null;
	/**
	 * Page images in display order; the page count comes from this array's length, not from
	 * helpTitles.
	 */
	private int[] helpImages = new int[] { R.drawable.offline_dolwn_help,
			R.drawable.offline_inser_help, R.drawable.offline_inser_success_help };
	private ViewGroup indicatorContainer;
	int currentIndex;

	/**
	 * Rebuilds the dots from scratch, one ImageView per page, with the focused image only at
	 * currentIndex. With three pages and currentIndex 1 the row is plain, focused, plain.
	 */
	final void updateIndicators() {
		indicatorContainer.removeAllViews();
		for (int index = 0; index < pageViews.size(); index++) {
			ImageView indicator = new ImageView(this);
			if (currentIndex == index) {
				indicator.setImageResource(R.drawable.intro_indicator_focused);
			} else {
				indicator.setImageResource(R.drawable.intro_indicator);
			}
			indicatorContainer.addView(indicator);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_help);

		getIntent().getExtras();

		pageViews = new ArrayList();
		pagerAdapter = new HelpPagerAdapter(this);
		viewPager = (ViewPager) findViewById(R.id.awesomepager);
		indicatorContainer = (ViewGroup) findViewById(R.id.pageControl);
		helpTitles = getResources().getStringArray(R.array.offline_help_array);
		inflater = this.getLayoutInflater();
		// Each page is a fresh inflation of the item layout with its image set as background;
		// pageItemView ends up holding the last page.
		for (int i = 0, len = helpImages.length; i < len; i++) {
			pageItemView = inflater.inflate(R.layout.offline_help_item, null);
			ImageView imageView = (ImageView) pageItemView.findViewById(R.id.iv_offline_hp_img);
			imageView.setBackgroundResource(helpImages[i]);
			pageViews.add(pageItemView);
		}
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new OffLinePageChangeListener(this));
		// Drawn once after the pager is set up, so the dots appear before any swipe; currentIndex
		// starts at 0, which focuses the first dot.
		updateIndicators();
		// The guide dialog can be closed by touching outside it or through the click listener on
		// its ivswitch layout.
		SlideGuideDialog dialog = new SlideGuideDialog(this, "");
		dialog.setCanceledOnTouchOutside(true);
		HelpDialogClickListener closeListener = new HelpDialogClickListener(this, dialog);
		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.ivswitch);
		layout.setOnClickListener(closeListener);
		dialog.show();

	}

	@Override
	protected void onDestroy() {
		// Drops the page list and adapter references before the superclass teardown.
		if (pageViews != null || pagerAdapter != null) {
			pageViews = null;
		}
		pagerAdapter = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the activity but still passes the event on to the superclass, whose result
		// is returned.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
