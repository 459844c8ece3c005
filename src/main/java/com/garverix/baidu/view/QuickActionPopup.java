/*
 * Anchored popup menu: the constructor inflates an arrowed frame layout for a separate inner
 * PopupWindow, setContentLayout puts the menu items into that frame, and show measures everything
 * against the anchor's screen rectangle to pick the side, the content margin, the visible arrow
 * and the animation before opening the inner window. The vertical flag selects between two
 * placement paths: above or below the anchor, or left or right of it. The offsets computed in show
 * are static, shared by all instances, and onTouch compares touches against them to decide when to
 * dismiss. dismiss only schedules dismissTask through handler after a delay, while resetState,
 * resetArrowFrame and resetAnimation reset the shown flag, the frame contents and the animation.
 */
package com.garverix.baidu.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.garverix.baidu.R;

/**
 * <p>
 * Description: an action popup menu
 * </p>
 */

public final class QuickActionPopup extends PopupWindow implements View.OnTouchListener {
    /**
     * Inflated once in the constructor; show throws IllegalStateException if it is null.
     */
    private View rootView = null;
    // this view handle the arrow view of PopupWindow
    private RelativeView arrowView = null;

    // arrow
    private ImageView arrowLeft = null;
    /**
     * In the horizontal layout arrowLeft holds the up arrow and arrowRight the down arrow; in the
     * vertical one they hold the left and right arrows.
     */
    private ImageView arrowRight = null;

    /**
     * Played on contentContainer at the end of show when animateOnShow is set; its interpolator is
     * built from this popup.
     */
    private Animation railAnimation = null;
    private LayoutInflater inflater = null;
    private Context context = null;

    private Drawable background = null;
    private AnimationStyle animationType = null;

    // content
    FrameLayout arrowFrame = null;
    ViewGroup contentContainer = null;
    ScrollView scrollView = null;

    // action parameters
    private boolean vertical = false;
    private Direction direction = null;
    private boolean animateOnShow;

    private View anchor = null;
    /**
     * The window that show configures and opens; every touch on it goes through onTouch first.
     */
    protected PopupWindow popupWindow = null;
    private WindowManager windowManager = null;

    // Status
    private boolean prepared = false;
    /**
     * Set by show and cleared by onTouch when it dismisses, or by resetState; dismiss on its own
     * leaves it unchanged.
     */
    private boolean shown = false;
    /**
     * Set once by setCentered and never cleared; from the next show on, the content margin centres
     * the menu on the anchor.
     */
    private boolean centered = false;

    // off set
    private static int verticalOffset = 50;
    /**
     * Both offsets are static, so the last show of any instance sets the margins that every
     * instance's onTouch compares against; 50 is also the fixed vertical margin used when the
     * content is not shorter than the anchor's bottom.
     */
    private static int horizontalOffset = 0;

    // listener
    private boolean touchedOutside = false;
    /**
     * Created once per popup, so every dismiss posts the same Runnable to handler.
     */
    private Thread dismissTask = new DismissThread(this);
    Handler handler = new DismissHandler(this);

    /**
     * Holds the most recently constructed popup; getInstance returns it, or null before any popup
     * is built.
     */
    private static QuickActionPopup instance = null;

    public QuickActionPopup(View anchor) {
        super(anchor);
        this.anchor = anchor;

        instance = this;

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        // Routes every touch on the inner window to onTouch before the window handles it.
        popupWindow = new PopupWindow(this.anchor.getContext());
        popupWindow.setTouchInterceptor(this);

        windowManager = (WindowManager) this.anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

        context = this.anchor.getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout, and so which arrow ids land in arrowLeft and arrowRight, is fixed here at
        // construction by the current value of vertical.
        if (vertical) {
            rootView = (ViewGroup) inflater.inflate(R.layout.quickaction_vertical, null);
            arrowRight = (ImageView) rootView.findViewById(R.id.arrow_right);
            arrowLeft = (ImageView) rootView.findViewById(R.id.arrow_left);
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.quickaction_horizontal, null);
            arrowRight = (ImageView) rootView.findViewById(R.id.arrow_down);
            arrowLeft = (ImageView) rootView.findViewById(R.id.arrow_up);
        }

        setContentView(rootView);

        railAnimation = AnimationUtils.loadAnimation(this.anchor.getContext(), R.anim.rail);
        railAnimation.setInterpolator(new PopupInterpolator(this));

        arrowView = (RelativeView) rootView.findViewById(R.id.arrow_manage_view);
        arrowFrame = (FrameLayout) rootView.findViewById(R.id.arrow_frame);
        scrollView = (ScrollView) rootView.findViewById(R.id.arrow_scorll);

        // Defaults: the animation is picked from the anchor's position, the content is animated on
        // each show, and the side is picked by available room.
        animationType = AnimationStyle.ANIM_AUTO;
        animateOnShow = true;
        direction = Direction.AUTO;

        // pass the handle arrowsView
        arrowView.setInteractive(vertical);
        arrowView.setAnchorView(this.anchor);
    }

    public static QuickActionPopup getInstance() {
        return instance;
    }

    /**
     * Each call replaces the frame's previous content; call it before show, which animates
     * contentContainer when animateOnShow is set.
     */
    public final void setContentLayout(int resID) {
        contentContainer = (ViewGroup) inflater.inflate(resID, null);
        arrowFrame.removeAllViews();
        arrowFrame.addView(contentContainer);
    }

    /**
     * set listener to all children item
     */
    public final boolean setChildrenClickListener(View.OnClickListener listener) {
        // Only direct children of the inflated root get the listener; returns false when no layout
        // was set or the layout has no children.
        if (contentContainer != null) {
            int size = contentContainer.getChildCount();
            for (int i = 0; i < size; i++)
                contentContainer.getChildAt(i).setOnClickListener(listener);

            return size > 0;
        }
        return false;
    }

    public final View findContentView(int id) {
        return (contentContainer == null) ? null : contentContainer.findViewById(id);
    }

    /**
     * show the PopupWindow, call after setContentLayout
     */
    public final void show() {
        shown = true;
        // One-time window setup; later calls skip it and only recompute the position, the arrow
        // and the animation.
        if (!prepared) {
            prepared = true;

            if (rootView == null) throw new IllegalStateException("rootView is null!");

            // When no background is given, an empty BitmapDrawable is set so the window still has
            // one.
            if (background == null)// set default backGround
               popupWindow.setBackgroundDrawable(new BitmapDrawable());
            else
               popupWindow.setBackgroundDrawable(background);

            // Horizontal menus span the screen width and wrap their height; vertical ones span the
            // screen height and wrap their width.
            popupWindow.setWidth(vertical ? WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.FILL_PARENT);
            popupWindow.setHeight(vertical ? WindowManager.LayoutParams.FILL_PARENT : WindowManager.LayoutParams.WRAP_CONTENT);

            // set content view
            popupWindow.setContentView(rootView);
            // all the window can be touched
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // focusable
            popupWindow.setFocusable(true);
        }

        // calculate the size of anchor view
        int[] location = new int[2];
        // Screen coordinates of the anchor; an anchor at (500,100) sized 100x48 gives left 500,
        // top 100, right 600, bottom 148 and centre (550,124).
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        // set layoutParams
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // measure the rootView size
        rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Vertical menus are centred on the screen height and start left of the anchor unless
        // direction or a lack of room moves them to its right.
        if (vertical) {
            int rootWidth = rootView.getMeasuredWidth();
            int rootHeight = rootView.getMeasuredHeight();
            int screenHeight = windowManager.getDefaultDisplay().getHeight();
            int y = (screenHeight - rootHeight) >> 1;// the PopupWindow y
            int x = anchorRect.left - rootWidth;
            boolean onLeft = true;

            switch (direction) {
                case ANTICLOCKWISE:
                    onLeft = true;
                    break;
                case CLOCKWISE:
                    onLeft = false;
                    x = anchorRect.right;
                    break;
                // A menu wider than the space left of the anchor goes to its right, e.g. rootWidth
                // 300 with anchor left 200 moves x to anchor.right.
                case AUTO:
                    // no room on the left side, show on the right
                    if (rootWidth > anchorRect.left) {
                        x = anchorRect.right;
                        onLeft = false;
                    } else {
                        onLeft = true;
                    }
                    break;
                default:
                    onLeft = true;
                    break;
            }

            // When not centred, content shorter than anchor.bottom is pulled up to centerY minus
            // its height plus the arrow height plus 50, e.g. 124 - 100 + 20 + 50 = 94; taller
            // content keeps 50. When centred, the margin is centerY minus half the height.
            int height = scrollView.getMeasuredHeight();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();

            // if could be centered
            if (!centered /* CANNOT centered */) {
                // should have a offset
                if (height < anchorRect.bottom)
                    verticalOffset = anchorRect.centerY() - height + arrowLeft.getMeasuredHeight() + 50;
                else
                    verticalOffset = 50;
            } else
                verticalOffset = anchorRect.centerY() - (height >> 1);
            // set the top margin
            params.topMargin = verticalOffset;

            // receive the handle arrowViews
            arrowView.setParentGroup(scrollView);

            // A menu left of the anchor shows the arrow at arrow_right, one on its right the arrow
            // at arrow_left; the arrow's top margin, centerY minus half the arrow height, lines it
            // up with the anchor's centre.
            int nextDirection = onLeft ? R.id.arrow_right : R.id.arrow_left;
            int position = anchorRect.centerY();
            View _arrowUpLeft = (nextDirection == R.id.arrow_left) ? arrowLeft : arrowRight;
            View _arrowDownRight = (nextDirection == R.id.arrow_left) ? arrowRight : arrowLeft;
            int arrowHeight = arrowLeft.getMeasuredHeight();
            // show the arrow
            _arrowUpLeft.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) _arrowUpLeft.getLayoutParams();
            // set the margin
            mParams.topMargin = position - (arrowHeight >> 1);

            arrowView.setContentView(_arrowUpLeft);
            // hide the other arrow
            _arrowDownRight.setVisibility(View.INVISIBLE);

            // For ANIM_AUTO, dist up to a quarter of the screen height picks Top, above that and
            // below three quarters picks Center_V, and anything else picks Bottom.
            int dist = anchorRect.centerY() - (arrowLeft.getMeasuredWidth() >> 1);
            switch (animationType) {
                case ANTICLOCKWISE:
                    popupWindow.setAnimationStyle(onLeft ? R.style.Animations_PopUpMenu_Top : R.style.Animations_PopDownMenu_Top);
                    break;
                case CLOCKWISE:
                    popupWindow.setAnimationStyle(onLeft ? R.style.Animations_PopUpMenu_Bottom : R.style.Animations_PopDownMenu_Bottom);
                    break;
                case CENTER:
                    popupWindow.setAnimationStyle(onLeft ? R.style.Animations_PopUpMenu_Center_V : R.style.Animations_PopDownMenu_Center_V);
                    break;
                case ANIM_AUTO:
                    if (dist <= screenHeight >> 2)
                        popupWindow.setAnimationStyle(onLeft ? R.style.Animations_PopUpMenu_Top : R.style.Animations_PopDownMenu_Top);
                    else if (dist > screenHeight >> 2 && dist < (screenHeight >> 2) * 3)
                        popupWindow.setAnimationStyle(onLeft ? R.style.Animations_PopUpMenu_Center_V : R.style.Animations_PopDownMenu_Center_V);
                    else
                        popupWindow.setAnimationStyle(onLeft ? R.style.Animations_PopUpMenu_Bottom : R.style.Animations_PopDownMenu_Bottom);
                    break;
            }
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        } else {
            // Horizontal menus are centred across the screen, e.g. screenWidth 720 and rootWidth
            // 600 give x = 60, and start just above the anchor.
            int rootWidth = rootView.getMeasuredWidth();
            int rootHeight = rootView.getMeasuredHeight();
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            int x = (screenWidth - rootWidth) >> 1;// the PopupWindow x
            int y = anchorRect.top - rootHeight;// anchor view showed on the upside
            boolean onTop = true;
            switch (direction) {
                case ANTICLOCKWISE:
                    onTop = true;
                    break;
                case CLOCKWISE:
                    onTop = false;
                    y = anchorRect.bottom;
                    break;
                // A menu taller than the space above the anchor goes below it, e.g. rootHeight 300
                // with anchor top 100 sets y to anchor.bottom and onTop to false.
                case AUTO:
                    // no room above the anchor, show below it
                    if (rootHeight > anchorRect.top) {
                        y = anchorRect.bottom;
                        onTop = false;
                    } else {
                        onTop = true;
                    }
                    break;
                default:
                    onTop = true;
                    break;
            }

            // The left margin of the scroll view is also what onTouch compares with. When centred,
            // it is centerX minus half the width. Otherwise a scroll view at least as wide as
            // anchor.right gets 1; any other puts its right end near the anchor centre plus one
            // arrow width, e.g. 550 - 400 + 20 = 170.
            int width = scrollView.getMeasuredWidth();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();

            // if could be centered
            if (centered /* anywhere */) {
                horizontalOffset = anchorRect.centerX() - (width >> 1);
            } else {
                // should have a offset
                horizontalOffset = width >= anchorRect.right /* CANNOT FIT */ ? 1 :
                        (anchorRect.centerX() - width + arrowLeft.getMeasuredWidth());// the leftMargin to the ScrollView
            }
            // set the left margin
            params.leftMargin = horizontalOffset;

            // receive the handle arrowViews
            arrowView.setParentGroup(scrollView);

            // Above the anchor the down arrow (arrowRight) is shown, below it the up arrow
            // (arrowLeft). Its left margin, centerX minus half its width, e.g. 550 - 10 = 540,
            // centres it under the anchor. The other arrow is made INVISIBLE, so it still keeps
            // its space in the layout.
            int nextDirection = onTop ? R.id.arrow_down : R.id.arrow_up;
            int position = anchorRect.centerX();
            View _arrowUpLeft = (nextDirection == R.id.arrow_up) ? arrowLeft : arrowRight;
            View _arrowDownRight = (nextDirection == R.id.arrow_up) ? arrowRight : arrowLeft;
            int arrowHeight = arrowLeft.getMeasuredWidth();
            // show the arrow
            _arrowUpLeft.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) _arrowUpLeft.getLayoutParams();
            // set the margin
            mParams.leftMargin = position - (arrowHeight >> 1);

            arrowView.setContentView(_arrowUpLeft);
            // hide the other arrow
            _arrowDownRight.setVisibility(View.INVISIBLE);

            // For ANIM_AUTO with screen width 720, dist up to 180 picks Left, 181 to 539 picks
            // Center_H, and 540 or more picks Right, because the middle test is strict.
            int dist = anchorRect.centerX() - (arrowLeft.getMeasuredWidth() >> 1);
            switch (animationType) {
                case ANTICLOCKWISE:
                    popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                    break;
                case CLOCKWISE:
                    popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                    break;
                case CENTER:
                    popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center_H : R.style.Animations_PopDownMenu_Center_H);
                    break;
                case ANIM_AUTO:
                    if (dist <= screenWidth >> 2)
                        popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                    else if (dist > screenWidth >> 2 && dist < (screenWidth >> 2) * 3)
                        popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center_H : R.style.Animations_PopDownMenu_Center_H);
                    else
                        popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                    break;
            }
            // With NO_GRAVITY, x and y are taken from the screen's top-left corner.
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }

        if (animateOnShow)
            contentContainer.startAnimation(railAnimation);
    }

    /** After a dismiss: not shown, and the next touch starts afresh. */
    final void resetState() {
        shown = false;
        touchedOutside = false;
    }

    /**
     * Leaves the frame empty, so setContentLayout must run again before the next show.
     */
    final void resetArrowFrame() {
        arrowFrame.removeAllViews();
    }

    /**
     * Stops the rail animation if it is still running on the content.
     */
    final void resetAnimation() {
        railAnimation.cancel();
    }

    public final PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public final boolean isShown() {
        return shown;
    }

    /**
     * Does not close the window itself: it posts dismissTask to handler with a 100 ms delay, and
     * each call posts it again.
     */
    @Override
    public final void dismiss() {
        handler.postDelayed(dismissTask, 100);
    }

   public final void setCentered() {
        this.centered = true;
    }

    /**
     * A set touchedOutside stays set until resetState, so any later touch also dismisses.
     * Returning true consumes the event; returning false lets the window handle it normally.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (vertical) {
           // A touch counts as outside when it falls before the offset or beyond the offset plus
           // the frame size along the menu axis. touchedOutside is cleared when the popup is dismissed.
           if (arrowFrame != null && (event.getY() < verticalOffset || event.getY() > arrowFrame.getMeasuredHeight() + verticalOffset)) touchedOutside = true;
        } else {
           if (arrowFrame != null && (event.getX() < horizontalOffset || event.getX() > arrowFrame.getMeasuredWidth() + horizontalOffset)) touchedOutside = true;
        }

        if (event.getAction() == MotionEvent.ACTION_OUTSIDE || touchedOutside) {// outside the window, click, or touch
             shown = false;
             dismiss();
             return true;
        }

        return false;
    }
}
