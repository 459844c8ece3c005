/*
 * Collapsible toolbar view that switches between two alternate layouts, an open layout and a close
 * layout. The close layout holds a swappable content area. isExpanded reads only the open layout's
 * visibility, and several methods branch on it. The click listener, the delayed show and hide
 * tasks and the blinking prompt task all reach back into package-visible fields, and all delayed
 * work runs on the one Handler created in the constructor. setupView must run before any method
 * that touches the layouts or the prompt, and release must be the last call.
 */
package com.garverix.baidu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garverix.baidu.AttrIds;
import com.garverix.baidu.R;

public class PopupToolbar extends RelativeLayout{
	
	private Button closeButton;
	private Button openButton;
	RelativeLayout openLayout;
	LinearLayout closeLayout;
	private FrameLayout contentContainer;
	TextView promptText;
	ToolbarListener listener = null;
	Handler handler;
	/**
	 * Milliseconds the prompt stays visible in each blink cycle; resetPrompt sets it back to 0.
	 */
	int blinkInterval = 0;
	/**
	 * When this is 1, the next blink run hides the text; when it is 0, the run shows it. The blink
	 * task flips the value on every run.
	 */
	int blinkState = 0;
	int promptColor = 0xffffffff;
	/**
	 * Stops setExpanded from starting a second slide while showOpenTask is pending. It is cleared
	 * by that task or by the immediate, non-animated branch.
	 */
	boolean animating = false;
	/**
	 * Holds -1 when the attribute is absent, and in that case setupView gives the button neither a
	 * background nor a click listener.
	 */
	private int closeBackgroundRes;
	private int openBackgroundRes;
	/**
	 * Each task is created once per toolbar, so the same Runnable instance can later be cancelled
	 * with removeCallbacks.
	 */
	private OnClickListener buttonClickListener = new ToolbarClickListener(this);
	private Runnable showOpenTask = new ToolbarShowTask(this);
	private Runnable hideCloseTask = new ToolbarHideTask(this);
	Runnable blinkTask = new ToolbarBlinkTask(this);
	
	public PopupToolbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.garverix_baidu);		
		// Indexes 0 and 1 are positions in the styleable array passed above. The default -1 is the
		// "absent" marker that setupView checks.
		closeBackgroundRes = a.getResourceId(0, -1);
		openBackgroundRes = a.getResourceId(1, -1);
		a.recycle();
		
		handler = new Handler();
	}
	
	public final View findToolbarView(int viewId)
	{
		// Returns null until setupView has created the content container.
		if (contentContainer == null)
			return null;
		
		return contentContainer.findViewById(viewId);
	}
	
	public final void collapse()
	{
		// Acts only while the open layout is hidden: it then reports closed to the listener and
		// swaps to the open layout. Otherwise it does nothing.
		if (!isExpanded())
		{
			if (listener != null)
				listener.onToolbarClosed();
			
			closeLayout.setVisibility(View.GONE);
			openLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public final void setupView(Context context, int contentViewId)
	{		
		View view = LayoutInflater.from(context).inflate(R.layout.main_popuptoolbar, this, true);
		
		closeLayout = (LinearLayout)view.findViewById(R.id.rl_poptb_close);
		openLayout = (RelativeLayout)view.findViewById(R.id.rl_poptb_open);
		
		closeButton = (Button)view.findViewById(R.id.bt_poptb_close);
		if (closeBackgroundRes != -1)
		{
			closeButton.setBackgroundResource(closeBackgroundRes);
			closeButton.setOnClickListener(buttonClickListener);
		}
		
		openButton = (Button)view.findViewById(R.id.bt_poptb_open);
		if (openBackgroundRes != -1)
		{
			openButton.setBackgroundResource(openBackgroundRes);
			openButton.setOnClickListener(buttonClickListener);
		}
				
		contentContainer = (FrameLayout) view.findViewById(R.id.fl_poptb_toolbar);
		
		// The content is inflated without a parent, so addView supplies its layout params, not the
		// XML root.
		View contentView = LayoutInflater.from(context).inflate(contentViewId, null);
		contentContainer.removeAllViews();
		contentContainer.addView(contentView);
		
		promptText = (TextView)findViewById(R.id.tv_poptb_prompt);
		promptText.setVisibility(View.GONE);
		// Starting at 0 means the first blink run shows the text.
		blinkState = 0;
	}
	
	public final void setListener(ToolbarListener listener)
	{
		this.listener = listener;
	}
	
	public final void setExpanded(boolean expand)
	{		
		// Returns at once unless the open layout is visible, so both branches below run only from
		// that state.
		if (!isExpanded())
			return;
		
		if (expand)
		{
			// 判断是否已经在动画显示中
			if (!animating) {	
				animating = true;
				// 设置动画
				Animation ta = new TranslateAnimation(0, 0, openLayout.getTop(), openLayout.getBottom());
				ta.setDuration(500);
	
				openLayout.startAnimation(ta);
	
				// The swap is posted at 400 ms, 100 ms before the 500 ms slide ends. showOpenTask
				// then also clears animating and notifies the listener.
				handler.postDelayed(showOpenTask, 400);
			}
		}
		else
		{
			// Immediate path: it cancels any pending slide swap, swaps the layouts at once and
			// reports opened.
			animating = false;
			handler.removeCallbacks(showOpenTask);
			openLayout.setVisibility(View.GONE);
			closeLayout.setVisibility(View.VISIBLE);
			
			if (listener != null)
				listener.onToolbarOpened();
		}
	}

	public final boolean setButtonListener(int id, OnClickListener listener)
	{	
		// Returns false before setupView has run or when no view has the given id.
		if (contentContainer == null)
			return false;
		
		View button = null;		
		button = contentContainer.findViewById(id);
		if (button != null)
		{
			button.setOnClickListener(listener);
			return true;			
		}
		
		return false;
	}	
	
	public final void replaceContent(Context context, int contentViewId)
	{	
		View contentView = LayoutInflater.from(context).inflate(contentViewId, null);
		// Requires setupView to have run first, because contentContainer is null before that.
		contentContainer.removeAllViews();
		contentContainer.addView(contentView);
	}
	
	public final void hideCloseButton(boolean animation)
	{
		// Runs only when the open layout is hidden and the close layout is on screen; isShown also
		// requires every ancestor to be visible.
		if (!isExpanded() && closeLayout.isShown())
		{
			if (animation)
			{
				// 如果使用动画，则设置透明度到0
				AnimationSet as = new AnimationSet(true);
	
				AlphaAnimation ta = new AlphaAnimation(1f, 0f);
				ta.setDuration(500);
				as.addAnimation(ta);
				
				closeLayout.startAnimation(as);
				// The hide task fires at 500 ms, matching the fade. An alpha animation alone does
				// not keep the view transparent after it ends, so without this task the layout
				// would reappear.
				handler.postDelayed(hideCloseTask, 500);
			}
			else
			{		
				// Cancels any fade-hide still pending so it cannot hide the layout later.
				handler.removeCallbacks(hideCloseTask);
				closeLayout.setVisibility(View.GONE);
			}			
		}
	}
	
	public final boolean isExpanded()
	{
		return openLayout.getVisibility() == View.VISIBLE;		
	}
	
	public final void showCloseButton()
	{
		if (!isExpanded())
		{
			// Cancels a pending fade-hide first; otherwise that task could hide the layout again
			// right after it is shown.
			handler.removeCallbacks(hideCloseTask);
			closeLayout.setVisibility(View.VISIBLE);
		}		
	}
	
	public final void resetPrompt()
	{
		promptText.setVisibility(View.GONE);
		// The blink task reposts itself on each run, so removing its pending callback ends the
		// loop.
		handler.removeCallbacks(blinkTask);
		blinkInterval = 0;
		blinkState = 0;
	}
	
	public final void release()
	{
		handler.removeCallbacks(hideCloseTask);
		handler.removeCallbacks(showOpenTask);
		handler.removeCallbacks(blinkTask);
		
		// After this, any method that posts or removes callbacks would dereference null, so
		// release must be the last call on this toolbar.
		handler = null;
	}
}
