/*
 * A scrolling View that lays a GalleryImageList out as a fixed-width grid, draws it through a
 * GridLayer and keeps one selected cell that touch and D-pad keys move. start() sets running and
 * requests layout. onLayout then picks a cell size and computes columns, padding, rows and scroll
 * range. It builds three state tiles and a fresh GridLayer, and only then sets ready; the draw,
 * key and touch handlers do nothing until both flags hold. The provider, renderer, load state and
 * callback must be set before that layout, since onLayout and onDraw use them unguarded.
 */
package com.calnelio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

public class GridViewSpecial extends View {
	private final Handler handler = new Handler();

	GridCallback callback = null;

	private LoadState loadState = null;

	private GalleryImageList itemProvider;

	int itemCount;

	private ItemRenderer renderer;

	private int sizeChoice = 1;

	private boolean ready = false;

	private int selected = -1;

	/**
	 * Bit value 1 is held while a touch is down and bit value 2 while D-pad center is held; any
	 * nonzero value draws the pressed tile.
	 */
	int pressFlags = 0;

	private boolean running = false;

	private GestureDetector gestureDetector;

	Scroller scroller = null;

	private final Runnable drawTask = new DrawRunnable(this);

	/**
	 * Index 0 holds the normal background, 1 the pressed one and 2 the focused-selected one; all
	 * three are rebuilt at each layout.
	 */
	public  Bitmap[] tiles= new Bitmap[3];

	private final Runnable longPressTask = new LongPressRunnable(this);

	private GridLayer gridLayer;

	private CellSize cellSize;

	private int columns;

	private int rowCount;

	private int rowPitch;

	int contentHeight;

	private CellSize[] cellSizes;

	// Converts a size in dp to pixels for the given display metrics.
	static int dpToPx(int dp, DisplayMetrics metrics) {
		// The result is truncated, so a density of 1.5 turns 67 dp into 100 px.
		return (int) (metrics.density * dp);
	}

	/**
	 * 获取单元格矩阵
	 */
	private Rect cellRect(int i) {
		// Row is index / columns and column is the remainder: with 4 columns, index 9 gives row 2,
		// column 1; the rect also takes in the trailing spacing.
		int j = i / columns;
		int k = i - j * columns;
		int l = cellSize.leftPadding + k * (cellSize.width + cellSize.spacing);
		int i1 = j * rowPitch;
		return new Rect(l, i1, l + cellSize.width + cellSize.spacing, i1 + cellSize.height
				+ cellSize.spacing);
	}

	/**
	 * Needs cellSize from onLayout; old bitmaps are recycled before being replaced, so earlier
	 * references to tiles become unusable.
	 */
	private void buildTiles() {
		int w = cellSize.width;
		int h = cellSize.height;
		/* 初始化 */
		for (int i = 0; i < tiles.length; i++) {
			if (tiles[i] != null)
				tiles[i].recycle();
			tiles[i] = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}

		/* 根据图片大小进行填充 */
		Drawable resDrawable = getResources().getDrawable(
				android.R.drawable.gallery_thumb);
		resDrawable.setBounds(0, 0, w, h);
		Canvas canvas = new Canvas();

		// The platform gallery_thumb drawable is drawn three times, once per state, into tiles 0,
		// 1 and 2.
		canvas.setBitmap(tiles[0]);
		resDrawable.setState(EMPTY_STATE_SET);
		resDrawable.draw(canvas);

		canvas.setBitmap(tiles[1]);
		resDrawable.setState(PRESSED_ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET);
		resDrawable.draw(canvas);

		canvas.setBitmap(tiles[2]);
		resDrawable.setState(ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET);
		resDrawable.draw(canvas);
	}

	final boolean isActive() {
		return running && ready;
	}

	private void updateVisibleRange() {
		int i = getScrollY();
		// Spacing 10, pitch 110, height 400 and scrollY 250 give first row 240/110 = 2 and end row
		// 639/110 + 1 = 6, clamped to [0, rowCount - 1] and [0, rowCount].
		int j = (i - cellSize.spacing) / rowPitch;
		int k = (i + getHeight() - cellSize.spacing - 1) / rowPitch + 1;
		j = Math.max(Math.min(j, rowCount - 1), 0);
		k = Math.max(Math.min(k, rowCount), 0);
		gridLayer.setVisibleRows(j, k);
	}

	public final int getSelected() {
		return selected;
	}

	public GridViewSpecial(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setVerticalScrollBarEnabled(true);
		gestureDetector = new GestureDetector(context,
				new GestureListener(this));

		setFocusableInTouchMode(true);

		// The context must be an Activity, or this cast throws.
		Activity activity = (Activity) getContext();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		cellSizes = new CellSize[2];
		cellSizes[0] = new CellSize(67, 67, metrics);
		cellSizes[1] = new CellSize(92, 92, metrics);
	}

	/**
	 * Spacing 10, 100 px cells, padding 25, 4 columns and scrollY 250 map (130, 50) to row 290/110
	 * = 2, column 105/110 = 0, so item 8; only the column is capped, so the index can pass
	 * itemCount - 1.
	 */
	final int itemAt(float x, float y) {
		int spacing = cellSize.spacing;
		int padW = cellSize.leftPadding;
		int i = ((int) y + getScrollY() - spacing) / (cellSize.height + spacing);
		int j = Math.min(columns - 1, ((int) x - padW) / (spacing + cellSize.width));
		return i * columns + j;
	}

	public final void setScrollFraction(float fraction) {
		scrollTo(0, Math.round(contentHeight * fraction));
	}

	/**
	 * The new choice only takes effect at the next onLayout.
	 */
	public final void setSizeChoice(int choice) {
		Log.e("", "setSizeChoice->choice:" + choice);
		if (sizeChoice != choice) {
			sizeChoice = choice;
		}
	}

	public final void setLoadState(LoadState state) {
		loadState = state;
	}

	public final void setItemProvider(GalleryImageList provider) {
		itemProvider = provider;
		// The count is read once here and also sizes rows at layout.
		itemCount = itemProvider.getCount();
	}

	public final void setItemRenderer(ItemRenderer renderer) {
		this.renderer = renderer;
	}

	public final void setCallback(GridCallback callback) {
		this.callback = callback;
	}

	public final void scrollToTop() {
		scrollTo(0, cellRect(0).top);
	}

	public final void loadTile(int index) {
		if ((index != -1) && (gridLayer != null))
			gridLayer.reload(index);
	}

	/**
	 * While the scroller runs, each step scrolls and invalidates, and the redraw brings the next
	 * call; once it finishes, the scroller is dropped and the default behaviour resumes.
	 */
	public void computeScroll() {
		if (scroller == null) {
			super.computeScroll();
			return;
		}

		boolean canScroll = scroller.computeScrollOffset();
		scrollTo(0, scroller.getCurrY());
		if (canScroll)
			invalidate();
		else
			scroller = null;
	}

	protected int computeVerticalScrollRange() {
		// The scrollbar range is the largest scroll offset plus the visible extent.
		return contentHeight + getHeight();
	}

	public final void start() {
		Log.e("", "===start");
		running = true;
		// Layout brings onLayout, which builds the layer and sets ready.
		requestLayout();
	}

	public final void stop() {
		handler.removeCallbacks(longPressTask);
		scroller = null;
		if (gridLayer != null) {
			gridLayer.release();
			gridLayer = null;
		}
		running = false;
		selected = -1;
	}

	public final void scrollToItem(int i) {
		Rect rect = cellRect(i);
		int j = getScrollY();
		int k = getScrollY() + getHeight();
		if (rect.bottom > k)
			scrollTo(0, rect.bottom - getHeight());
		else if (rect.top < j)
			scrollTo(0, rect.top);
	}

	public final void select(int position) {
		if (selected != position) {
			// If itemCount is 0 this becomes -1, so nothing is selected.
			selected = Math.min(position, itemCount - 1);
			if (selected != -1) {
				Rect rect = cellRect(selected);
				int i = getScrollY();
				int j = i + getHeight();
				int k = getScrollX();
				int m = getScrollY();
				if (rect.bottom > j) {
					scroller = new Scroller(getContext());
					// The distance lines the cell's bottom up with the view's bottom; the 200 ms
					// animation starts right away through computeScroll.
					scroller.startScroll(k, m, 0, rect.bottom
							- getHeight() - m, 200);
					computeScroll();
				} else if (rect.top < i) {
					scroller = new Scroller(getContext());
					scroller.startScroll(k, m, 0, rect.top - m, 200);
					computeScroll();
				}

			}
			invalidate();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!isActive())
			return;

		int top = getScrollY();
		gridLayer.draw(canvas, getHeight(), top);
		if (loadState.hasSelection()) {
			int i = getScrollY();
			// Selection marks cover only the visible rows, the same range updateVisibleRange
			// computes.
			int j = (i - cellSize.spacing) / rowPitch;
			int rows;
			if ((j = Math.max(Math.min(j, rowCount - 1), 0)) <= (rows = Math
					.max(Math.min(
							(i + getHeight() - cellSize.spacing - 1) / rowPitch + 1,
							rowCount), 0))) {
				int k = j * columns;
				// Stops at itemCount so a partial last row draws no marks past the end.
				int end = Math.min(rows * columns, itemCount);
				int accW = cellSize.leftPadding;
				int accH = cellSize.spacing + j * rowPitch;

				for (int count = 0; k < end; k++) {
					final GalleryImage item = itemProvider.getImageAt(k);
					loadState.drawSelectionMark(canvas, item, accW, accH, cellSize.width);
					count++;
					// After each full row, x goes back to leftPadding and y moves down one pitch.
					if (count == columns) {
						count = 0;
						accW = cellSize.leftPadding;
						accH += rowPitch;
					} else {
						accW += cellSize.width + cellSize.spacing;
					}
				}
			}
		}
		if (selected != -1) {

			int i = selected / columns;
			int j = selected - i * columns;
			int k = cellSize.leftPadding + j * (cellSize.width + cellSize.spacing);
			int l = cellSize.spacing + i * rowPitch;
			// i is reused as the tile index: 1 while pressed, otherwise 2.
			if (pressFlags != 0) {
				i = 1;
			} else {
				i = 2;
			}
			canvas.drawBitmap(tiles[i], k, l, null);
		}
		updateVisibleRange();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!isActive())
			return false;

		int j = selected;
		if (j != -1) {
			// Key codes 19 to 23 are the D-pad up, down, left, right and center keys.
			switch (keyCode) {
			default:
				return super.onKeyDown(keyCode, event);
			case 19:
				if (j >= columns)
					j -= columns;
				break;
			case 21:
				if ((j > 0) && ((j % columns) != 0))
					j--;
				break;
			case 22:
				if ((j != itemCount - 1) && ((j % columns) < columns - 1))
					j++;
				break;
			case 20:
				// Down from the last partial row lands on the last item.
				j = Math.min(itemCount - 1, j + columns);
				break;
			case 23:
				// Only the first press schedules the long-press task; j is unchanged, so select(j)
				// below does nothing.
				if (event.getRepeatCount() == 0) {
					pressFlags |= 2;
					handler.postDelayed(longPressTask,
							ViewConfiguration.getLongPressTimeout());
				}
			}

		} else {

			switch (keyCode) {
			case 19:
			case 20:
			case 21:
			case 22:
				// With no selection, an arrow picks the first fully visible row: scrollY 250,
				// spacing 10, pitch 110 and 4 columns give 8, whose top 220 is above 250, so 12,
				// capped at itemCount - 1.
				j = (getScrollY() - cellSize.spacing) / rowPitch * columns;
				if (cellRect(j).top < getScrollY())
					j += columns;
				j = Math.min(itemCount - 1, j);
				break;

			default:
				return super.onKeyDown(keyCode, event);
			}
		}
		select(j);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!isActive())
			return false;

		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// Clears bit value 2, cancels the long press and reports the current selection, which
			// may be -1.
			pressFlags &= -3;
			invalidate();
			handler.removeCallbacks(longPressTask);
			callback.onItemClick(selected);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		Log.e("", "====mRunning:" + running);

		if (!running)
			return;

		cellSize = cellSizes[sizeChoice];

		int width = right - left;

		// Width 480, cell width 100, spacing 10: (480-100)/110+1 = 4 columns, and left padding
		// (480-30-400)/2 = 25.
		columns = ((width - cellSize.width) / (cellSize.width + cellSize.spacing) + 1);
		cellSize.leftPadding = (width - cellSize.spacing * (columns - 1) - cellSize.width * columns) / 2;

		// Ceiling division: 10 items in 4 columns make 3 rows.
		rowCount = ((itemCount + columns - 1) / columns);
		rowPitch = cellSize.spacing + cellSize.height;
		// Maximum scroll Y; when the grid fits in the view it is negative, and scrollTo then keeps
		// the offset at 0.
		contentHeight = (cellSize.spacing + rowCount * rowPitch - (bottom - top));

		Log.e("", "====mColumns:" + columns + ", mRows:" + rowCount);

		// The tiles must exist first, because the new layer is given tiles[0].
		buildTiles();

		if (gridLayer != null) {
			gridLayer.release();
		}

		gridLayer = new GridLayer(handler, drawTask, itemProvider, renderer,
				loadState, cellSize, columns, width, tiles[0]);
		callback.onLayoutComplete(changed);
		updateVisibleRange();
		// ready is set only after the callback and range update, so handlers stay off during
		// layout.
		ready = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isActive())
			return false;

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			pressFlags |= 1;
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			// Clears bit value 1 that ACTION_DOWN set.
			pressFlags &= -2;
			invalidate();
			break;

		case MotionEvent.ACTION_CANCEL:
			break;
		}

		// Every event also goes to the gesture detector and is consumed.
		gestureDetector.onTouchEvent(event);

		return true;
	}

	@Override
	public void scrollBy(int x, int y)
	{
		// Goes through scrollTo so the offset is clamped.
		scrollTo(x + getScrollX(), y + getScrollY());
	}

	@Override
	public void scrollTo(int x, int y)
	{
		// The callback gets the scroll Y as a fraction of contentHeight, read before
		// super.scrollTo applies the new value, and is skipped until a layout has set cellSize.
		int i = Math.max(0, Math.min(contentHeight, y));
		if (this.cellSize != null)
		{
			int j = getScrollY();
			this.callback.onScrollChanged((float) j / this.contentHeight);
		}
		super.scrollTo(x, i);
	}
}
