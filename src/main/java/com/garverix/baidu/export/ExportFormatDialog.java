/*
 * A single dialog first lets the user pick an export format and then, in the same window, shows
 * export progress and the outcome. onCreate looks up the views, attaches the radio and OK
 * listeners, checks the radio for the initial format and enters FORMAT_SELECT. After that,
 * showExporting and showResult move the dialog through its states, and setState switches the
 * layouts, icon and OK button to match. These methods touch views found in onCreate, so they must
 * only be called after the dialog has been created.
 */
package com.garverix.baidu.export;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garverix.baidu.R;
import com.garverix.baidu.view.BaseDialog;
import com.garverix.baidu.view.DialogResultListener;

public final class ExportFormatDialog extends BaseDialog 
{
	/**
	 * Lazily built table from ExportState ordinal to the case number used in setState. It stays
	 * null until the first call to stateOrdinals.
	 */
	private static int[] stateOrdinalMap = null;
	private static int[] formatOrdinalMap = null;
	
	private ExportFormat format;
	/**
	 * Read by dispatchKeyEvent to block Back during export. setState assigns it only after the
	 * views are updated.
	 */
	ExportState state = ExportState.FORMAT_SELECT;
	
	private View formatLayout;
	private View statusLayout;
	private View progressBar;
	RadioButton kmlRadio, kmzRadio, otfRadio;
	private ImageView iconView;
	private TextView statusText;
	private Button okButton;
	
	public ExportFormatDialog(Context context, ExportFormat format, DialogResultListener callback)
	{
		super("EXPORT_FORMAT", context, callback);
		this.format = format;
	}
	
	private void setState(ExportState state)
	{
		 // Case numbers follow stateOrdinals: 1 FORMAT_SELECT, 2 EXPORIING, 3 EXPORT_SUCCESS, 4
		 // EXPORT_FAILED. A constant left at 0 matches no case, so the views stay unchanged but
		 // the state is still recorded.
		 switch (stateOrdinals()[state.ordinal()])
		{
		case 1:
			formatLayout.setVisibility(View.VISIBLE);
			statusLayout.setVisibility(View.GONE);
			okButton.setText(R.string.export_start);
			okButton.setEnabled(true);
			break;
		case 2:
			// INVISIBLE, unlike GONE, keeps the format layout's space reserved while the status
			// layout is shown over it.
			formatLayout.setVisibility(View.INVISIBLE);
			statusLayout.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			okButton.setText(R.string.export_exporting);
			// The button is disabled while exporting, and dispatchKeyEvent also swallows Back in
			// this state.
			okButton.setEnabled(false);
			break;
		case 3:
			formatLayout.setVisibility(View.INVISIBLE);
			statusLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			iconView.setImageResource(R.drawable.notification_done);
			iconView.setVisibility(View.VISIBLE);
			okButton.setText(R.string.pub_finish);
			okButton.setEnabled(true);
			break;
		case 4:
			formatLayout.setVisibility(View.INVISIBLE);
			statusLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			iconView.setImageResource(R.drawable.notification_error);
			iconView.setVisibility(View.VISIBLE);
			okButton.setText(R.string.pub_finish);
			okButton.setEnabled(true);
		}
		this.state = state;
	}
	
	private static int[] stateOrdinals()
	{
		// Built once and cached, so later calls return the same array.
		if (ExportFormatDialog.stateOrdinalMap != null)
			return stateOrdinalMap;
		
		// There is one slot per constant, and unassigned slots stay 0. Catching NoSuchFieldError
		// lets the table still build if a constant is absent from the ExportState loaded at
		// runtime.
		int[] array = new int[ExportState.values().length];
		try
		{
			array[ExportState.EXPORIING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			array[ExportState.EXPORT_FAILED.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			array[ExportState.EXPORT_SUCCESS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			array[ExportState.FORMAT_SELECT.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		stateOrdinalMap = array;
		return stateOrdinalMap;
	}
	
	private static int[] formatOrdinals()
	{
		if (ExportFormatDialog.formatOrdinalMap != null)
			return formatOrdinalMap;
		
		// Same scheme as stateOrdinals, mapping KML, KMZ and OTF to 1, 2 and 3.
		int[] array = new int[ExportFormat.values().length];
		try
		{
			array[ExportFormat.KML.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			array[ExportFormat.KMZ.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			array[ExportFormat.OTF.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		formatOrdinalMap = array;
		return formatOrdinalMap;
	}
	
	/**
	 * Changes only the text; the state and buttons stay as they are.
	 */
	public final void setStatusText(String text)
	{
		statusText.setText(text);
	}
	
	/**
	 * Created with the dialog and attached to okButton in onCreate.
	 */
	private ExportClickListener okClickListener = new ExportClickListener(this);
	
	/**
	 * result is unboxed here, so it must not be null.
	 */
	public final void showResult(String status, Boolean result)
	{
		if (result)
			setState(ExportState.EXPORT_SUCCESS);
		else
			setState(ExportState.EXPORT_FAILED);

		statusText.setText(status);
	}
	
	public final void showExporting(String text)
	{
		// The text is set before switching to EXPORIING, so the progress layout appears with its
		// message already filled in.
		statusText.setText(text);
		setState(ExportState.EXPORIING);
	}
	
	private CompoundButton.OnCheckedChangeListener checkedListener = new ExportFormatRadioListener(this);
	
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event)
	{
		// Returning false without calling super drops the event, so Back cannot close the dialog
		// during export. Other keys, and Back in other states, go through normally.
		if ((state != ExportState.EXPORIING) || (event.getKeyCode() != KeyEvent.KEYCODE_BACK))
			return super.dispatchKeyEvent(event);
		
		return false;
	}
	
	@Override
	protected final void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setLayoutResource(R.layout.track_export);
		// Full width, with the height fitting the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		formatLayout = findViewById(R.id.ll_export_format);
		statusLayout = findViewById(R.id.ll_export_status);
		progressBar = findViewById(R.id.pb_export_progress);
		iconView = ((ImageView)findViewById(R.id.iv_export_icon));
		statusText = ((TextView)findViewById(R.id.tv_export_status));
		kmlRadio = ((RadioButton)findViewById(R.id.rb_exportformat_kml));
		kmzRadio = ((RadioButton)findViewById(R.id.rb_exportformat_kmz));
		otfRadio = ((RadioButton)findViewById(R.id.rb_exportformat_otf));
		// The listeners are attached before setChecked below, so the initial selection is also
		// reported through checkedListener.
		kmlRadio.setOnCheckedChangeListener(checkedListener);
		kmzRadio.setOnCheckedChangeListener(checkedListener);
		otfRadio.setOnCheckedChangeListener(checkedListener);
		// Example: KML maps to 1 and checks kmlRadio, and KMZ maps to 2. OTF maps to 3 and, like
		// any unmapped constant mapped to 0, falls to default and checks otfRadio.
		switch (formatOrdinals()[format.ordinal()])
		{
		case 1:
			kmlRadio.setChecked(true);
			break;
		case 2:
			kmzRadio.setChecked(true);
			break;
		default:
			otfRadio.setChecked(true);
			break;
		}
		okButton = ((Button)findViewById(R.id.bt_export_ok));
		okButton.setOnClickListener(okClickListener);
		// Must come after okButton is assigned, because setState sets its text and enabled flag.
		setState(ExportState.FORMAT_SELECT);
	}
}
