/*
 * Shows one track mark (an extend, photo or way mark) and lets the user edit its remark, look up
 * its address, delete it, step to neighbouring marks and return to the map. start() keeps a static
 * callback and launches the screen. onCreate closes at once without that callback; otherwise it
 * wires the views and calls onExpanderClicked, and a later bind call sets the mark, rebuilds the
 * toolbar and fills the views. markType plus the three mark fields pick the branch in most
 * methods. Steps that would drop an edited remark go through handleAction, and saveRemark or
 * applyWithoutSave finish them through applyMode.
 */
package com.garverix.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garverix.baidu.data.MarkExtend;
import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.WayMark;
import com.garverix.baidu.data.MarkInfo;
import com.garverix.baidu.utils.AddressResolver;
import com.garverix.baidu.utils.LogTag;
import com.garverix.baidu.view.GeneralDialog;
import com.garverix.baidu.view.PopupToolbar;

/**
 * 马克点详细
 */
public class MarkInfoActivity extends Activity
{
    // ===========================================================
    // Fields
    // ===========================================================

    /** 类实例 */
    private static MarkInfoActivity instance = null;

    /** 标记切换回调 */
    static ExpanderListener markCallback = null;

    /**
     * Delay in milliseconds before hideSwitcherTask runs; updateSwitcherVisibility posts it again
     * on each call, so the switchers stay up for two seconds after the last refresh or touch.
     */
    private final int hideDelay = 2000;

    // ===========================================================
    // 未分类
    // ===========================================================

    private String markType = null;

    /**
     * Created in onCreate only when a callback is set; updateSwitcherVisibility uses it without a
     * null check, so neither that method nor a bind call may run before onCreate has created it.
     */
    Handler handler = null;

    // ===========================================================
    // Views
    // ===========================================================

    /** 标记类型 */
    private ImageView typeIcon;

    /** 只读 */
    private ImageView readOnlyIcon;

    /** 请求地址 */
    ImageView queryAddrIcon;

    /** 标记时间 */
    private TextView timeText;

    /** 标记距离 */
    private TextView distanceText;

    /** 距离单位 */
    private TextView distanceUnitText;

    /** 标记海拔 */
    private TextView altitudeText;

    /** 标记精度 */
    private TextView accuracyText;

    /** 标记经度 */
    private TextView longitudeText;

    /** 标记纬度 */
    private TextView latitudeText;

    /** 地址 */
    TextView addressText;

    /** 备注 */
    EditText remarkEdit;

    /** 工具栏 */
    private PopupToolbar popupToolbar;

    /** 向左切换 */
    Button leftSwitcher;

    /** 向右切换 */
    Button rightSwitcher;

    // ===========================================================
    // Objects
    // ===========================================================

    /** 马克点扩展 */
    MarkExtend markExtend = null;

    /** 照片标记 */
    PhotoMark photoMark = null;

    /** 途经点标记 */
    WayMark wayMark = null;

    /** 马克点详细的操作 */
    MarkInfoAction pendingAction = null;

    /** 配置文件 */
    SharedPreferences prefs;

    /** 地址解析器 */
    AddressResolver addressResolver = null;

    /**
     * 构造函数
     */
    public MarkInfoActivity()
    {
        // The static instance is set as soon as the object is built, before onCreate, so
        // getInstance returns the most recently constructed screen; close and onDestroy clear it
        // again.
        instance = this;
    }

    // ===========================================================
    // getXXX/setXXX
    // ===========================================================

    /**
     * 获取类实例
     * 
     * @return MarkInfoActivity
     */
    public static MarkInfoActivity getInstance()
    {
        // Returns null before any screen is built and after close, or after onDestroy of the
        // screen it pointed to.
        return instance;
    }

    // ===========================================================
    // boolean
    // ===========================================================

    /** 是否显示左选钮 */
    boolean leftVisible = false;

    /** 是否显示右选钮 */
    boolean rightVisible = false;

    /** 是否为只读模式 */
    boolean readOnly = false;

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * 启动界面
     * 
     * @param context
     * @param callback
     */
    public static void start(Context context, ExpanderListener callback)
    {
        Intent i = new Intent();
        i.setClass(context, MarkInfoActivity.class);
        // If this screen is already in the task, the activities above it are closed rather than
        // another copy being stacked on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(i);

        // The callback is stored after startActivity returns, which still precedes onCreate
        // because the launch is carried out later on the main thread; onCreate closes the screen
        // if it finds markCallback null.
        markCallback = callback;
    }

    // ===========================================================
    // private methods
    // ===========================================================

    private void handleAction(MarkInfoAction action)
    {
        // The action is recorded before asking so that applyMode, reached through saveRemark or
        // applyWithoutSave, knows what to finish; it is recorded even when no dialog can be made.
        pendingAction = action;

        // When GeneralDialog.create returns null no question is shown and the recorded action is
        // not carried out here.
        GeneralDialog dialog = GeneralDialog.create("QUESTION_SAVE", this);
        if (dialog != null)
        {
            dialog.setTitle(R.string.pub_confirm);
            dialog.setMessage(R.string.markinfo_save_confirm);
            dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);

            // Three answers: yes, a middle discard button, and cancel; each listener receives this
            // activity and the dialog it belongs to.
            dialog.setLeftButton(R.string.pub_yes, new MarkInfoActionClickListener(this, dialog));
            dialog.setMiddleButton(new MarkInfoDiscardClickListener(this, dialog));
            dialog.setRightButton(R.string.pub_cancel, new MarkInfoDismissClickListener(this, dialog));

            dialog.show();
        }
    }

    /**
     * 记录事件
     * 
     * @param msg
     *            事件消息
     */
    private static void logEvent(String msg)
    {
        // All events of this screen go to the app-wide logger under the MarkInfoActivity tag.
        App.getInstance().getLogger().log(LogTag.MarkInfoActivity, msg);
    }

    // ===========================================================
    // protected methods
    // ===========================================================

    /**
     * 应用模式
     * 
     * @param isSave
     *            是否刚保存过
     */
    private void applyMode(boolean isSave)
    {
        // Finishes the recorded action after the save question; isSave says whether the remark was
        // just written back, which decides whether the views must be reloaded from the mark. With
        // no recorded action nothing happens.
        if (pendingAction != null)
        {
            switch (pendingAction)
            {
                case CLOSE_ACTIVITY:
                    close();
                    break;
                case TOOLBAR_SAVE:
                    Toast.makeText(MarkInfoActivity.this, R.string.trackinfo_saved, Toast.LENGTH_SHORT).show();
                    break;
                case PREV_MARK:
                    if (markCallback != null)
                    {
                        markCallback.onPrevious();
                    }
                    break;
                case NEXT_MARK:
                    if (markCallback != null)
                    {
                        markCallback.onNext();
                    }
                    break;
                case READONLY_ON:
                    // Without a save the editor still holds the discarded text, so the views are
                    // reloaded from the mark before the editor is locked.
                    if (!isSave)
                    {
                        refreshViews();
                    }

                    // Same lock as the read-only branch of toggleReadOnly: the remark can no
                    // longer take focus, by key or by touch, or be long-clicked.
                    remarkEdit.setFocusable(false);
                    remarkEdit.setFocusableInTouchMode(false);
                    remarkEdit.setLongClickable(false);

                    readOnlyIcon.setImageResource(R.drawable.edit_ic_minimized_normal);

                    readOnly = true;
                    break;
                case RETURN_MAP:
                    // Reloading first makes the editor match the stored remark, so returnToMap
                    // sees no edit and goes to the map instead of asking again; after a save the
                    // two texts already match.
                    if (!isSave)
                    {
                        refreshViews();
                    }

                    returnToMap();
                    break;
            }
        }
    }

    /**
     * 保存备注并应用当前操作
     * 
     * @param activity
     */
    static void saveRemark(MarkInfoActivity activity)
    {
        // Copies the editor text into whichever mark is bound, persists it with saveMark, then
        // finishes the recorded action as a saved one. With no mark bound nothing is copied or
        // stored, but the action still runs.
        if (activity.isExtendMark())
        {
            activity.markExtend.setRemark(activity.remarkEdit.getText().toString());
        }
        else if (activity.isPhotoMark())
        {
            activity.photoMark.setRemark(activity.remarkEdit.getText().toString());
        }
        else if (activity.isWayMark())
        {
            activity.wayMark.setRemark(activity.remarkEdit.getText().toString());
        }

        activity.saveMark();
        activity.applyMode(true);
    }

    /**
     * 请求执行操作（有修改时先询问是否保存）
     * 
     * @param activity
     * @param action
     */
    static void requestAction(MarkInfoActivity activity, MarkInfoAction action)
    {
        // Always raises the save question, whether or not the remark was edited.
        activity.handleAction(action);
    }

    /**
     * 显示删除标记确认框
     * 
     * @param activity
     */
    static void showDeleteDialog(MarkInfoActivity activity)
    {
        // The confirm button goes to MarkInfoDeleteClickListener; cancel uses the same dismiss
        // listener as the save question.
        GeneralDialog dialog = GeneralDialog.create("DELETE_MARK", activity);
        if (dialog != null)
        {
            dialog.setTitle(R.string.pub_confirm);
            dialog.setMessage(activity.getResources().getString(R.string.markinfo_delete_confirm));
            dialog.setContentGravity(Gravity.CENTER);

            dialog.setLeftButton(R.string.pub_confirm, new MarkInfoDeleteClickListener(activity, dialog));
            dialog.setRightButton(R.string.pub_cancel, new MarkInfoDismissClickListener(activity, dialog));

            dialog.show();
        }
    }

    /**
     * 查询标记地址
     * 
     * @param activity
     */
    static void queryAddress(MarkInfoActivity activity)
    {
        double latitude;
        double longitude;
        int addressStatus;
        String address;

        // Reads the address state and coordinates of the bound mark; with no mark bound the method
        // returns without touching the views.
        if (activity.isExtendMark())
        {
            addressStatus = activity.markExtend.getAddressStatus();
            latitude = activity.markExtend.getLatitude();
            longitude = activity.markExtend.getLongitude();
            address = activity.markExtend.getAddress();
        }
        else if (activity.isPhotoMark())
        {
            addressStatus = activity.photoMark.getAddressStatus();
            latitude = activity.photoMark.getLatitude();
            longitude = activity.photoMark.getLongitude();
            address = activity.photoMark.getAddress();
        }
        else
        {
            if (!activity.isWayMark())
            {
                return;
            }

            addressStatus = activity.wayMark.getAddressStatus();
            latitude = activity.wayMark.getLatitude();
            longitude = activity.wayMark.getLongitude();
            address = activity.wayMark.getAddress();
        }

        // 地址既未取得也不在查询中时发起查询
        if (addressStatus != 1 && addressStatus != 3)
        {
            // Status 1 is the one refreshViews shows the stored address for, and 3 the one it
            // shows the waiting text for; any other status, such as 2 with its error text, starts
            // a new request.
            if (activity.addressResolver == null)
            {
                // The resolver is built on first use and reused by later queries until
                // clearAddressResolver drops it.
                activity.addressResolver = new AddressResolver(activity);
            }

            // The answer arrives through AddressQueryListener, which receives this activity.
            activity.addressResolver.requestAddress(latitude, longitude, new AddressQueryListener(activity));
        }
        else if (addressStatus == 1)
        {
            activity.addressText.setText(address);
        }
        else
        {
            activity.addressText.setText(activity.getString(R.string.track_popup_get_address_waiting));
        }
    }

    /**
     * 释放地址解析器
     * 
     * @param activity
     */
    static void clearAddressResolver(MarkInfoActivity activity)
    {
        // After this the next queryAddress builds a fresh resolver.
        activity.addressResolver = null;
    }

    /**
     * 不保存直接应用当前操作
     * 
     * @param activity
     */
    static void applyWithoutSave(MarkInfoActivity activity)
    {
        // Finishes the recorded action with isSave false, so READONLY_ON and RETURN_MAP reload the
        // views and the edited text is dropped.
        activity.applyMode(false);
    }

    /**
     * 是否为扩展标记
     * 
     * @return boolean
     */
    final boolean isExtendMark()
    {
        // A mark counts only when the tag and the matching object are both set. The bind methods
        // set both together and null the other two objects, and since markType holds a single
        // value at most one of the three tests can be true.
        return markType != null && markExtend != null && markType.equals("MarkExtend");
    }

    /**
     * 是否为照片标记
     * 
     * @return boolean
     */
    final boolean isPhotoMark()
    {
        return markType != null && photoMark != null && markType.equals("PhotoMark");
    }

    /**
     * 是否为途经点标记
     * 
     * @return boolean
     */
    final boolean isWayMark()
    {
        return markType != null && wayMark != null && markType.equals("WayMark");
    }

    /**
     * 保存标记信息
     */
    final void saveMark()
    {
        // Each kind is persisted through its own class: MarkExtend.save, PhotoMark.update or
        // WayMark.updateMark; with no mark bound nothing is written.
        if (isExtendMark())
        {
            MarkExtend.save(this, markExtend);
        }
        else if (isPhotoMark())
        {
            PhotoMark.update(this, photoMark);
        }
        else if (isWayMark())
        {
            WayMark.updateMark(this, wayMark);
        }
    }

    /**
     * 切换只读状态
     */
    final void toggleReadOnly()
    {
        // Leaving read-only only unlocks the editor; requestLayout asks for a new layout pass
        // after its focus flags change.
        if (readOnly)
        {
            remarkEdit.setFocusable(true);
            remarkEdit.setFocusableInTouchMode(true);
            remarkEdit.setLongClickable(true);
            remarkEdit.requestLayout();

            readOnlyIcon.setImageResource(R.drawable.edit_ic_minimized_pressed);

            readOnly = false;
        }
        else
        {
            // Entering read-only with an edited remark goes through the save question with
            // READONLY_ON, and applyMode performs the lock once the user answers.
            if (hasUnsavedChanges())
            {
                handleAction(MarkInfoAction.READONLY_ON);
            }
            else
            {
                remarkEdit.setFocusable(false);
                remarkEdit.setFocusableInTouchMode(false);
                remarkEdit.setLongClickable(false);

                readOnlyIcon.setImageResource(R.drawable.edit_ic_minimized_normal);

                readOnly = true;
            }
        }
    }

    /**
     * 初始化Toolbar
     */
    private void setupToolbar()
    {
        // Extend marks get their own toolbar layout with no delete listener wired; photo and way
        // marks get the other layout with delete wired.
        if (isExtendMark())
        {
            popupToolbar.replaceContent(this, R.layout.markextend_popuptoolbar_toolbar);
        }
        else
        {
            popupToolbar.replaceContent(this, R.layout.markinfo_popuptoolbar_toolbar);
            popupToolbar.setButtonListener(R.id.rl_toolbar_delete, clickListener);
        }
        // Return-to-map, save and back are wired for every kind, all to the shared clickListener.
        popupToolbar.setButtonListener(R.id.rl_toolbar_returnmap, clickListener);
        popupToolbar.setButtonListener(R.id.rl_toolbar_save, clickListener);
        popupToolbar.setButtonListener(R.id.rl_toolbar_back, clickListener);
        // The toolbar starts collapsed, then the views and switchers are refreshed for the new
        // mark; because the bind methods call this, the views found in onCreate must already
        // exist.
        popupToolbar.collapse();

        refreshViews();
        updateSwitcherVisibility();
    }

    /**
     * 刷新界面
     */
    private void refreshViews()
    {
        // 标记数据
        MarkInfo mark = null;

        // 地址状态
        int addressStatus;

        // 地址
        String address = null;

        // 备注
        String remark = null;

        // 扩展标记
        if (isExtendMark())
        {
            mark = markExtend;
            addressStatus = markExtend.getAddressStatus();
            address = markExtend.getAddress();
            remark = markExtend.getRemark();

            // Types 1 and 5 both show the start flag, 2 the end flag and 4 the pause flag; any
            // other value keeps the icon shown before.
            switch (markExtend.getMarkType())
            {
                case 1:
                    typeIcon.setImageResource(R.drawable.mark_start_flag_img_h);
                    break;
                case 2:
                    typeIcon.setImageResource(R.drawable.mark_end_flag_img_h);
                    break;
                case 4:
                    typeIcon.setImageResource(R.drawable.mark_pause_flag_img_h);
                    break;
                case 5:
                    typeIcon.setImageResource(R.drawable.mark_start_flag_img_h);
                    break;
            }
        }

        // 照片标记
        else if (isPhotoMark())
        {
            mark = photoMark;
            addressStatus = photoMark.getAddressStatus();
            address = photoMark.getAddress();
            remark = photoMark.getRemark();

            typeIcon.setImageResource(R.drawable.mark_photo_flag_img_h);
        }

        // 途经点
        else if (isWayMark())
        {
            mark = wayMark;
            addressStatus = wayMark.getAddressStatus();
            address = wayMark.getAddress();
            remark = wayMark.getRemark();

            typeIcon.setImageResource(R.drawable.mark_way_flag_img_h);
        }

        // 不支持的标记类型
        else
        {
            // With no mark bound every view keeps what it showed before.
            return;
        }

        // 标记时间
        timeText.setText(mark.formatMarkTime(App.getShortDatePattern() + " HH:mm"));

        // 标记距离
        if (mark.getDistance() > 1000)
        {
            // Above 1000 the distance is shown in kilometres with two decimals, e.g. 2345.6 gives
            // "2.35" with " km"; exactly 1000 stays as "1000.00" with " m".
            distanceText.setText(String.format("%.2f", mark.getDistance() / 1000));
            distanceUnitText.setText(" km");

        }
        else
        {
            distanceText.setText(String.format("%.2f", mark.getDistance()));
            distanceUnitText.setText(" m");
        }

        // 标记海拔
        altitudeText.setText(String.format("%.2f", mark.getAltitude()));

        // 标记精度
        accuracyText.setText(String.format("%.0f", mark.getAccuracy()));

        // 标记经度
        longitudeText.setText(mark.formatLongitude());

        // 标记纬度
        latitudeText.setText(mark.formatLatitude());

        // 设置备注
        remarkEdit.setText(remark);

        // 设置地址
        switch (addressStatus)
        {
            // Status -1, 0 and 4 show the no-address text with the query icon; 1 shows the stored
            // address; 2 shows the error text with the icon still visible; 3 shows the waiting
            // text without it. Any other status leaves both address views unchanged.
            case -1:
            case 0:
            case 4:

                queryAddrIcon.setVisibility(View.VISIBLE);
                addressText.setText(getString(R.string.markinfo_no_address));
                break;
            case 1:

                queryAddrIcon.setVisibility(View.GONE);
                addressText.setText(address);
                break;
            case 2:

                queryAddrIcon.setVisibility(View.VISIBLE);
                addressText.setText(getString(R.string.track_popup_get_address_error));
                break;
            case 3:

                queryAddrIcon.setVisibility(View.GONE);
                addressText.setText(getString(R.string.track_popup_get_address_waiting));
                break;
        }
    }

    /**
     * 是否存在未保存的修改
     * 
     * @return boolean
     */
    final boolean hasUnsavedChanges()
    {
        // An edit means the editor text differs from the bound mark's stored remark; with no mark
        // bound this reports no change.
        if (isExtendMark())
        {
            if (!remarkEdit.getText().toString().equals(markExtend.getRemark()))
            {
                return true;
            }
        }
        else if (isPhotoMark())
        {
            if (!remarkEdit.getText().toString().equals(photoMark.getRemark()))
            {
                return true;
            }
        }
        else if (isWayMark())
        {
            if (!remarkEdit.getText().toString().equals(wayMark.getRemark()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * 回到地图界面
     */
    final void returnToMap()
    {
        // With an edited remark the save question comes first, and RETURN_MAP finishes the trip
        // through applyMode.
        if (hasUnsavedChanges())
        {
            handleAction(MarkInfoAction.RETURN_MAP);
        }
        else
        {
            MarkInfo mark = null;

            if (isExtendMark())
            {
                mark = markExtend;
            }
            else if (isPhotoMark())
            {
                mark = photoMark;
            }
            else if (isWayMark())
            {
                mark = wayMark;
            }

            if (mark != null)
            {
                // The screen closes before the map is shown. When the main screen is on the marks
                // tab the mark goes to MarkActivity; otherwise the main screen switches to the map
                // tab and TrackMapActivity focuses on the mark.
                close();

                if (MainActivity.getInstance().getCurrentMode() == MainTab.MARKS)
                {
                    MarkActivity.getInstance().showTrackMap(mark);
                }
                else
                {
                    MainActivity.getInstance().updateView(MainTab.MAP);
                    TrackMapActivity.getInstance().focusMark(mark);
                }
            }
        }
    }

    // ===========================================================
    // public methods
    // ===========================================================

    public final void bindMarkExtend(MarkExtend markExtend, boolean leftable, boolean rightable)
    {
        // A null mark is ignored and leaves the previous binding and arrow flags as they were;
        // otherwise the tag is set, the other two kinds are cleared, and the toolbar and views are
        // rebuilt.
        if (markExtend != null)
        {
            markType = "MarkExtend";

            this.markExtend = markExtend;
            this.photoMark = null;
            this.wayMark = null;

            leftVisible = leftable;
            rightVisible = rightable;

            setupToolbar();
        }
    }

    /**
     * 绑定照片标记
     * 
     * @param photoMark
     *            照片标记
     * @param leftable
     *            左箭头是否显示
     * @param rightable
     *            右箭头是否显示
     */
    public final void bindPhotoMark(PhotoMark photoMark, boolean leftable, boolean rightable)
    {
        // Follows the same rules as bindMarkExtend, with the photo-mark tag and toolbar.
        if (photoMark != null)
        {
            markType = "PhotoMark";

            this.photoMark = photoMark;
            this.markExtend = null;
            this.wayMark = null;

            leftVisible = leftable;
            rightVisible = rightable;

            setupToolbar();
        }
    }

    /**
     * 绑定途经点标记
     * 
     * @param wayMark
     *            途经点标记
     * @param leftable
     *            左箭头是否显示
     * @param rightable
     *            右箭头是否显示
     */
    public final void bindWayMark(WayMark wayMark, boolean leftable, boolean rightable)
    {
        if (wayMark != null)
        {
            markType = "WayMark";

            this.wayMark = wayMark;
            this.markExtend = null;
            this.photoMark = null;

            leftVisible = leftable;
            rightVisible = rightable;

            setupToolbar();
        }
    }

    /**
     * 关闭界面
     */
    public final void close()
    {
        // instance is cleared unconditionally here, while onDestroy clears it only when it still
        // points at this object.
        logEvent("closeActivity");

        finish();

        instance = null;
    }

    // ===========================================================
    // Override
    // ===========================================================

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean isDone = false;

        // Only a back key-down with an edited remark is held for the save question and consumed;
        // every other key, and back without edits, takes the default path.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && hasUnsavedChanges())
        {
            handleAction(MarkInfoAction.CLOSE_ACTIVITY);

            isDone = true;
        }
        else
        {
            isDone = super.dispatchKeyEvent(event);
        }

        return isDone;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        logEvent("onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mark_info);

        // Private preferences file shared with the rest of the app under the name "SysParam".
        prefs = getSharedPreferences("SysParam", Context.MODE_PRIVATE);

        // Without a callback the screen closes right away, before any view is looked up or the
        // handler is created.
        if (markCallback == null)
        {
            close();
        }
        else
        {
            handler = new Handler();

            typeIcon = (ImageView) findViewById(R.id.iv_markinfo_type);

            readOnlyIcon = (ImageView) findViewById(R.id.iv_markinfo_readonly);
            readOnlyIcon.setOnClickListener(clickListener);

            queryAddrIcon = (ImageView) findViewById(R.id.iv_markinfo_queryaddr);
            queryAddrIcon.setOnClickListener(clickListener);

            timeText = (TextView) findViewById(R.id.tv_markinfo_time);
            distanceText = (TextView) findViewById(R.id.tv_markinfo_distance);
            distanceUnitText = (TextView) findViewById(R.id.tv_markinfo_distance_unit);
            altitudeText = (TextView) findViewById(R.id.tv_markinfo_altitude);
            accuracyText = (TextView) findViewById(R.id.tv_markinfo_accuracy);
            longitudeText = (TextView) findViewById(R.id.tv_markinfo_longitude);
            latitudeText = (TextView) findViewById(R.id.tv_markinfo_latitude);
            addressText = (TextView) findViewById(R.id.tv_markinfo_address);

            remarkEdit = (EditText) findViewById(R.id.et_markinfo_remark);

            // 工具栏
            popupToolbar = (PopupToolbar) findViewById(R.id.poptb_trackinfo);
            // Starts with the extend-mark toolbar layout; setupToolbar later swaps the content for
            // the kind that is bound.
            popupToolbar.setupView(this, R.layout.markextend_popuptoolbar_toolbar);

            // 设置向前或向后切换按钮
            leftSwitcher = (Button) findViewById(R.id.bt_markinfo_switcher_left);
            rightSwitcher = (Button) findViewById(R.id.bt_markinfo_switcher_right);

            leftSwitcher.setOnClickListener(clickListener);
            rightSwitcher.setOnClickListener(clickListener);

            // Tells the callback the screen is open; marks reach the screen only through the bind
            // methods.
            markCallback.onExpanderClicked();

            // 获取是否启动时提示只读
            prefs.getBoolean("MarkInfoReadOnlyClosePrompt", true);

            // readOnly starts false, so this call takes the lock branch: the screen opens
            // read-only, or raises the save question if hasUnsavedChanges already reports an edit.
            toggleReadOnly();
            // Also starts the two-second hide timer for the switchers.
            updateSwitcherVisibility();
        }
    }

    /**
     * Drops the mark references and clears instance only when it still refers to this object, so a
     * newer screen built in the meantime stays reachable.
     */
    @Override
    protected void onDestroy()
    {
        logEvent("onDestroy");

        photoMark = null;
        markExtend = null;
        wayMark = null;
        if (instance == this)
            instance = null;

        super.onDestroy();
    }

    /**
     * Any touch that no view below consumes shows the switchers again and restarts the hide timer.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        updateSwitcherVisibility();

        return super.onTouchEvent(event);
    }

    /**
     * 更新切换钮显示状态
     */
    private void updateSwitcherVisibility()
    {
        // Both runnables are removed first, so repeated calls leave at most one hide task from
        // this method pending. Hidden arrows use INVISIBLE, which keeps their layout space.
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(hideSwitcherTask);

        if (!leftVisible)
        {
            leftSwitcher.setVisibility(View.INVISIBLE);
        }
        else
        {
            leftSwitcher.setVisibility(View.VISIBLE);
        }

        if (!rightVisible)
        {
            rightSwitcher.setVisibility(View.INVISIBLE);
        }
        else
        {
            rightSwitcher.setVisibility(View.VISIBLE);
        }

        // hideSwitcherTask runs after hideDelay milliseconds unless a later call removes it first.
        handler.postDelayed(hideSwitcherTask, hideDelay);

    }

    /* 处理事件 */
    private View.OnClickListener clickListener = new MarkInfoClickListener(this);

    /** 切换按钮隐藏处理 */
    private Runnable hideSwitcherTask = new HideSwitcherTask(this);

    /** 隐藏处理 */
    Runnable hideRunnable = new HideRunnable(this);

}
