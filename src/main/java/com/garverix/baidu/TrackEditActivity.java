/*
 * Edit page for one track's activity type, name and remark, embedded as a child page in a tab
 * group. In onCreate, the NewTrack and UpdateTrack intent extras choose the track (the one being
 * recorded, the display track, or a parcelled one) and the toolbar layout. Every action that would
 * leave the page or drop edits checks hasUnsavedChanges first. If there are changes, it stores the
 * action in pendingAction and shows a save dialog whose buttons go to listener objects given this
 * activity. The save, new-track save and discard paths shown here all end in runPendingAction,
 * which carries out the stored action.
 */
package com.garverix.baidu;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garverix.baidu.data.TrackInfo;
import com.garverix.baidu.export.TrackExporter;
import com.garverix.baidu.utils.LogTag;
import com.garverix.baidu.view.GeneralDialog;
import com.garverix.baidu.view.PopupToolbar;

public class TrackEditActivity extends Activity{
	
	/**
	 * Set in the constructor and cleared in onDestroy, so getInstance returns null once the page
	 * is destroyed, unless a newer page has replaced it.
	 */
	private static TrackEditActivity instance = null;
	public static TrackEditActivity getInstance() { return instance; }
	
	private final int mode = 1;
	/**
	 * Set from the NewTrack intent extra. While this or updateTrack is true, the page stays
	 * editable and has no read-only icon.
	 */
	boolean newTrack; 
	boolean updateTrack;
	SharedPreferences prefs;
	/**
	 * Starts false so that the toggleReadOnly call at the end of onCreate locks ordinary tracks.
	 */
	boolean readOnly = false;
	/**
	 * The action to run once the save dialog is answered. showSaveDialog and saveNewTrack set it,
	 * and runPendingAction reads it without clearing it.
	 */
	TrackEditAction pendingAction = null;
	/**
	 * While true, hasUnsavedChanges reports true whatever the text fields hold. saveTrack copies
	 * trackType into the track only in that case.
	 */
	boolean dirty = false;
	
	private TextView timeView;
	
	private LinearLayout typeLayout;
	ImageView typeIconView;
	TextView typeNameView;
	/**
	 * Added to the first sport icon id and the first type label id, so it must stay within the
	 * range of consecutive resources.
	 */
	int trackType = 1;
	
	EditText nameEdit;
	EditText remarkEdit;
	private ImageView readonlyIconView;
	
	private PopupToolbar toolbar;
	TrackInfo trackInfo;
	
	public TrackEditActivity(){
		
		super();
		instance = this;
	}

	/**
	 * One listener serves the type row, the read-only icon and every toolbar button wired in
	 * onCreate.
	 */
	private View.OnClickListener clickListener = new ToolbarClickListener(this);
		
	private Handler handler = new TrackEditHandler(this);
	
	// saves the track that is being recorded
	static void saveNewTrack(TrackEditActivity activity){
		
		String name = activity.nameEdit.getText().toString();
		if (name.length() == 0){
			Toast.makeText(activity, R.string.trackinfo_name_null, Toast.LENGTH_SHORT).show();
		}
		else if (name.indexOf(" ") != -1){
			Toast.makeText(activity, R.string.trackinfo_name_space, Toast.LENGTH_LONG).show();
		}
		else{
			TrackController controller = App.getInstance().getTrackRecorder();
			controller.stopRecord(true, activity.trackType, name, activity.remarkEdit.getText().toString(),
					controller.getBestLocation());
			activity.dirty = false;
			// Replaces any earlier pending action, so the TOOLBAR_SAVE branch runs next: it closes
			// the page for a new track and otherwise shows a saved toast.
			activity.pendingAction = TrackEditAction.TOOLBAR_SAVE;
			activity.runPendingAction(true);
		}
	}
	
	private void showSaveDialog(TrackEditAction action){
		
		// Stored before the dialog is built, so any later button listener sees it. If
		// GeneralDialog.create returns null, no dialog appears but the action stays pending.
		pendingAction = action;
		GeneralDialog d = GeneralDialog.create("QUESTION_SAVE", currentContext());
		if (d!=null){
			
			d.setTitle(R.string.pub_confirm);
			d.setMessage(R.string.trackinfo_save_confirm);
			d.setContentGravity(Gravity.CENTER_HORIZONTAL);
			d.setLeftButton(R.string.pub_yes, new SaveConfirmListener(this, d));
			d.setMiddleButton(new SaveDismissListener(this, d));
			d.setRightButton(R.string.pub_cancel, new EditDialogClickListener(this, d));
			d.show();
				}
	}
	
	private static void logEvent(String message){
		
		App.getInstance().getLogger().log(LogTag.TrackEditActivity, message);
	}
	
	// stores the edited fields and then continues with the pending action
	static void saveTrack(TrackEditActivity activity){
		
		String name = activity.nameEdit.getText().toString();
		if (name.length() == 0){
			Toast.makeText(activity, R.string.trackinfo_name_null, Toast.LENGTH_SHORT).show();
		}
		else if (name.indexOf(" ") != -1){
			Toast.makeText(activity, R.string.trackinfo_name_space, Toast.LENGTH_LONG).show();
		}
		else{
			if (activity.dirty){
				activity.trackInfo.setActivityType(activity.trackType);
			}
			activity.trackInfo.setName(name);
			activity.trackInfo.setRemark(activity.remarkEdit.getText().toString());
			TrackInfo.updateTrack(activity, activity.trackInfo);
			activity.dirty = false;
			activity.runPendingAction(true);
		}
	}
	
	static void confirmSave(TrackEditActivity activity, TrackEditAction action){
		
		activity.showSaveDialog(action);
	}
	
	/**
	 * When saved is false (the discard path), the READONLY_ON, BROWSE_TRACK, EXPORT_TRACK and
	 * SWITCH_STATISTICS branches reload the fields from trackInfo first. This drops the typed text
	 * that was never stored.
	 */
	final void runPendingAction(boolean saved){
		
		if (pendingAction == null)
			return;
		switch(pendingAction){
		case CLOSE_ACTIVITY:
			MainActivity.getInstance().closeCurrentActivity();
			break;
		case TOOLBAR_SAVE:
			if (newTrack){
				MainActivity.getInstance().closeCurrentActivity();
			}
			else{
				Toast.makeText(this, R.string.trackinfo_saved, Toast.LENGTH_SHORT).show();
			}
			break;
		case READONLY_ON:
			if (!saved){
				fillFields();
			}
			nameEdit.setFocusable(false);
			nameEdit.setFocusableInTouchMode(false);
			nameEdit.setLongClickable(false);
			remarkEdit.setFocusable(false);
			remarkEdit.setFocusableInTouchMode(false);
			remarkEdit.setLongClickable(false);
			typeLayout.setClickable(false);
			readonlyIconView.setImageResource(R.drawable.edit_ic_minimized_normal);
			readOnly = true;
			break;
		case PREV_NOTE:
			if (TrackInfoActivity.getInstance() != null){
				TrackInfoActivity.getInstance().navigateTrack(false);
				}
			break;
		case NEXT_NOTE:
			if (TrackInfoActivity.getInstance() != null){
				TrackInfoActivity.getInstance().navigateTrack(true);
				}
			break;
		case BROWSE_TRACK:
			if (!saved){
				fillFields();
			}
			openTrackInfo();
			break;
		case EXPORT_TRACK:
			if (!saved){
				fillFields();
			}
			exportTrack();
			break;
		case SWITCH_STATISTICS:
			if (!saved){
				fillFields();
			}
			if (TrackInfoActivity.getInstance() != null){
				TrackInfoActivity.getInstance().showStatistics();
			}
			break;
		}
	}
	
	static void showDiscardDialog(TrackEditActivity activity){
		
		GeneralDialog d = GeneralDialog.create("DISCARD_TRACK", currentContext());
		if (d != null){
			
			d.setTitle(R.string.pub_confirm);
			// The confirmation text and the photo notice are joined with a blank line between
			// them.
			d.setMessage(activity.getResources().getString(R.string.trackinfo_discard_confirm)
					+ "\n\n" + activity.getResources().getString(R.string.tracklist_delete_photo));
			d.setContentGravity(Gravity.CENTER);
			d.setLeftButton(R.string.pub_confirm, new TrackEditDiscardListener(activity, d));
			d.setRightButton(R.string.pub_cancel, new EditDialogClickListener(activity, d));
			d.show();
		}
	}
	
	/**
	 * Icon and label resources are found by offset from the first type entry, so track types must
	 * match consecutive resource ids; for example, type 2 uses sport0 + 2.
	 */
	private void fillFields(){
		
		if (trackInfo != null){
			trackType = trackInfo.getActivityType();
			typeIconView.setImageResource(R.drawable.sport0 + trackType);
			typeNameView.setText(R.string.activity_type0 + trackType);
			timeView.setText(trackInfo.formatStartTime(App.getShortDatePattern() + " HH:mm"));
			nameEdit.setText(trackInfo.getName());
			remarkEdit.setText(trackInfo.getRemark());
			// A name left empty for a new or updated track is filled with its start date. Since
			// the field then differs from trackInfo's name, hasUnsavedChanges reports true until
			// it is saved.
			if ((newTrack || updateTrack) && nameEdit.length() == 0){
				
				//default new track name
				nameEdit.setText(trackInfo.formatStartTime(App.getShortDatePattern()));
				// The text is selected so that the first keystroke replaces the default name.
				nameEdit.selectAll();
				}
		}
	}
	
	static void showDeleteDialog(TrackEditActivity activity){
		
		GeneralDialog d = GeneralDialog.create("DELETE_TRACK", currentContext());
		if (d != null){
			
			d.setTitle(R.string.pub_confirm);
			// The track's name is quoted inside the prompt, followed by the photo notice.
			d.setMessage(activity.getResources().getString(R.string.tracklist_delete_confirm)
					+ "\"" + activity.trackInfo.getName() + "\"?\n\n"
					+ activity.getResources().getString(R.string.tracklist_delete_photo));
			d.setContentGravity(Gravity.CENTER);
			d.setLeftButton(R.string.pub_confirm, new TrackEditDeleteListener(activity, d));
			d.setRightButton(R.string.pub_cancel, new EditDialogClickListener(activity, d));
			d.show();
		}
	}
	
	/**
	 * Does nothing for new or updated tracks. When the page is editable and has unsaved changes,
	 * locking waits for the save dialog, and runPendingAction's READONLY_ON branch finishes it.
	 */
	final void toggleReadOnly(){
		
		if (newTrack || updateTrack)
			return;
		if (readOnly){
			
			//change to edit
			nameEdit.setFocusable(true);
			nameEdit.setFocusableInTouchMode(true);
			nameEdit.setLongClickable(true);
			remarkEdit.setFocusable(true);
			remarkEdit.setFocusableInTouchMode(true);
			remarkEdit.setLongClickable(true);
			typeLayout.setClickable(true);
			readonlyIconView.setImageResource(R.drawable.edit_ic_minimized_pressed);
			readOnly = false;
			// Entering edit mode hides the previous and next buttons at once instead of waiting
			// for the fade timer.
			if (TrackInfoActivity.getInstance() != null)
				TrackInfoActivity.getInstance().hideNavButtonsNow();
		}
		else{
			
			if (hasUnsavedChanges()){
				
				showSaveDialog(TrackEditAction.READONLY_ON);
				return;
			}
			nameEdit.setFocusable(false);
			nameEdit.setFocusableInTouchMode(false);
			nameEdit.setLongClickable(false);
			remarkEdit.setFocusable(false);
			remarkEdit.setFocusableInTouchMode(false);
			remarkEdit.setLongClickable(false);
			typeLayout.setClickable(false);
			readonlyIconView.setImageResource(R.drawable.edit_ic_minimized_normal);
			readOnly = true;
		}		
	}
	
	/**
	 * Checks in order: dirty, then name, then remark. If trackInfo's remark is null, an empty
	 * field still counts as changed, because "".equals(null) is false. trackInfo must be set
	 * before this is called.
	 */
	final boolean hasUnsavedChanges(){
		
		return dirty
				? true
				: !nameEdit.getText().toString().equals(trackInfo.getName())
				? true
				: !remarkEdit.getText().toString().equals(trackInfo.getRemark());
	}
	
	final void openTrackInfo(){
		
		// Hands the track to the group page, which closes this page and shows the track on the
		// map.
		TrackInfoActivity.getInstance().setTrackInfo(trackInfo);
	}
	
	final void exportTrack(){
		
		// Chooses the same host as currentContext, so the export dialog opens on the hosting
		// group.
		ActivityGroup parent = MainActivity.getInstance().getCurrentMode() == MainTab.TRACKINFO
				? MainActivity.getInstance()
				: TrackInfoActivity.getInstance();
		
		TrackExporter exporter = new TrackExporter(parent);
		exporter.showExportDialog(trackInfo);
	}
	
	static void showTypeDialog(TrackEditActivity activity){
		
		new ActivityTypeDialog(currentContext(), new IconSelectListener(activity)).show();
	}
	
	/**
	 * Dialogs are built on the hosting group, not on this embedded child. That host is
	 * MainActivity while its current tab is TRACKINFO, otherwise TrackInfoActivity.
	 */
	static Context currentContext(){
		
		return MainActivity.getInstance().getCurrentMode() == MainTab.TRACKINFO
				?  MainActivity.getInstance()
				: TrackInfoActivity.getInstance();
	}
	
	/**
	 * Clears dirty and runs the pending action with saved false, so the branches that reload
	 * fields restore the stored values.
	 */
	static void discardChanges(TrackEditActivity activity){
		
		activity.dirty = false;
		activity.runPendingAction(false);
	}
		
	/**
	 * A null track is ignored and the current one stays on screen.
	 */
	public final void setTrackInfo(TrackInfo track){
		
		if (track != null){
			
			this.trackInfo = track;
			fillFields();
		}
	}
	
	public final void navigateNote(boolean next){
		
		// With unsaved changes, the move waits for the save dialog as PREV_NOTE or NEXT_NOTE.
		// Otherwise it goes straight to the group page.
		if (hasUnsavedChanges()){
			
			if (next){
				showSaveDialog(TrackEditAction.NEXT_NOTE);
			}
			else{
				showSaveDialog(TrackEditAction.PREV_NOTE);
			}
		}
		else if (TrackInfoActivity.getInstance() != null){
			
			TrackInfoActivity.getInstance().navigateTrack(next);
		}
	}
	
	/**
	 * Returns true when the caller may close the page. It returns false when a save dialog is
	 * showing with CLOSE_ACTIVITY pending.
	 */
	public final boolean handleBack(){
		
		logEvent("onBack");
		
		if (!hasUnsavedChanges()){
			return true;
		}
		else{
			showSaveDialog(TrackEditAction.CLOSE_ACTIVITY);
			return false;
		}
	}
	
	/**
	 * Returns true if the statistics page can open now. It returns false if the switch waits for
	 * the save dialog.
	 */
	public final boolean trySwitchStatistics(){
		
		if (hasUnsavedChanges()){
			
			showSaveDialog(TrackEditAction.SWITCH_STATISTICS);
			return false;
		}
		return true;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		
		boolean result = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN){
			
			switch (event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				// A back press with unsaved changes is consumed here. Back presses without
				// changes, other keys and key releases go to the default handling.
				if (hasUnsavedChanges()){

					showSaveDialog(TrackEditAction.CLOSE_ACTIVITY);
					result = true;
				}
				else{
					result = super.dispatchKeyEvent(event);
				}
				break;
			default:
				result = super.dispatchKeyEvent(event);
				break;
			}
		}
		else{
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		logEvent("onCreate");
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.track_info);
		
		prefs = this.getSharedPreferences("SysParam", MODE_PRIVATE);
		
		
		Intent intent = this.getIntent();
		newTrack = intent.getBooleanExtra("NewTrack", false);
		updateTrack = intent.getBooleanExtra("UpdateTrack", false);
		if (newTrack){
			
			// A new track edits the recorder's live recording track itself, not a copy from the
			// intent.
			trackInfo = App.getInstance().getTrackRecorder().getRecordingTrack();
		}
		else if (updateTrack){
			
			trackInfo = App.getInstance().getTrackRecorder().getDisplayTrack();
		}
		else{
			trackInfo = intent.getParcelableExtra("TrackInfo");
			// The toast shows while the stored ReadOnlyClosePrompt flag is true or absent, and the
			// flag is then passed to App.initBooleanFlag.
			if (prefs.getBoolean("ReadOnlyClosePrompt", true)){
				Toast.makeText(this, R.string.trackinfo_readonly_close_prompt, Toast.LENGTH_LONG).show();
				App.getInstance().initBooleanFlag("ReadOnlyClosePrompt");
			}
		}
		
		timeView = (TextView)this.findViewById(R.id.tv_trackinfo_time);
		
		typeLayout = (LinearLayout)this.findViewById(R.id.ll_trackinfo_type);
		typeNameView = (TextView)this.findViewById(R.id.tv_trackinfo_typename);
		typeIconView = (ImageView)this.findViewById(R.id.iv_trackinfo_typeicon);
		
		nameEdit = (EditText)this.findViewById(R.id.et_trackinfo_name);
		remarkEdit = (EditText)this.findViewById(R.id.et_trackinfo_remark);
		
		typeLayout.setOnClickListener(clickListener);
		readonlyIconView = (ImageView)this.findViewById(R.id.iv_trackinfo_readonly);
		readonlyIconView.setOnClickListener(clickListener);
		
		
		toolbar = (PopupToolbar)this.findViewById(R.id.poptb_trackinfo);
		if (newTrack){
			
			toolbar.setupView(this, R.layout.newtrack_popuptoolbar_toolbar);
			toolbar.setButtonListener(R.id.rl_toolbar_off, clickListener);
			toolbar.setButtonListener(R.id.rl_toolbar_discard, clickListener);
			
			// Save is hidden for a new track, even though its listener is attached below like on
			// the other layouts.
			toolbar.findToolbarView(R.id.rl_toolbar_save).setVisibility(View.GONE);
		}
		else if (updateTrack){
			
			TrackController controller = App.getInstance().getTrackRecorder();
			// An update of the track still being recorded, matched by start time, uses the
			// new-track layout without discard and off. Only save, delete and back stay wired.
			if (controller.isRecording()
					&& trackInfo.getStartTime().equals(controller.getRecordingTrack().getStartTime())){
				
				toolbar.setupView(this, R.layout.newtrack_popuptoolbar_toolbar);
				toolbar.findToolbarView(R.id.rl_toolbar_discard).setVisibility(View.GONE);
				toolbar.findToolbarView(R.id.rl_toolbar_off).setVisibility(View.GONE);
			}
			else{
				
				toolbar.setupView(this, R.layout.updatetrack_popuptoolbar_toolbar);
				toolbar.setButtonListener(R.id.rl_tracklist_toolbar_export, clickListener);
			}
		}
		else{
			
			toolbar.setupView(this, R.layout.trackinfo_popuptoolbar_toolbar);
			toolbar.setButtonListener(R.id.rl_tracklist_toolbar_browse, clickListener);
			toolbar.setButtonListener(R.id.rl_tracklist_toolbar_export, clickListener);
		}
		toolbar.setButtonListener(R.id.rl_toolbar_save, clickListener);
		toolbar.setButtonListener(R.id.rl_toolbar_delete, clickListener);
		toolbar.setButtonListener(R.id.rl_toolbar_back, clickListener);
		
		toolbar.collapse();
		if (newTrack || updateTrack){
			
			this.readonlyIconView.setVisibility(View.GONE);
		}
		
		fillFields();
		// Runs after fillFields. For an ordinary track whose fields match the stored values, this
		// flips readOnly from false to true and locks the fields.
		toggleReadOnly();
		
	}

	@Override
	protected void onDestroy() {
		
		logEvent("onDestroy");
		toolbar.release();
		handler = null;
		trackInfo = null;
		// Clears the static reference only if a newer editor has not already replaced it.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Touches refresh the group's navigation buttons only while nothing is unsaved. This
		// relies on the group page still existing.
		if (!hasUnsavedChanges())
			TrackInfoActivity.getInstance().updateNavButtons();
		return super.onTouchEvent(event);
	}
}
