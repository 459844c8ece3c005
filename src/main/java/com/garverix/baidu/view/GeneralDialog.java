/*
 * Standard message dialog on the general_dialog layout, with a title, a message and up to three
 * buttons. Each setter writes straight into a view of that layout, so the private constructor sets
 * the layout before any setter can run. Instances come only from create, which returns null while
 * a dialog with the same id is open.
 */
package com.garverix.baidu.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garverix.baidu.R;

public final class GeneralDialog extends BaseDialog
{
	private GeneralDialog(String aId, Context aContext)
	{
		super(aId, aContext);
		setLayoutResource(R.layout.general_dialog);
	}

	/**
	 * Creates the dialog, or returns null if a dialog with the same id is already open.
	 */
	public static GeneralDialog create(String aId, Context aContext)
	{
		// Ids are listed only in onCreate, so two calls with the same id before either dialog is
		// shown both return a dialog.
		return BaseDialog.isIdOpen(aId) ? null : new GeneralDialog(aId,aContext);
	}

	@Override
	public final void setTitle(int titleId)
	{
		((TextView)findViewById(R.id.tv_dialog_title)).setText(titleId);
	}

	@Override
	public final void setTitle(CharSequence title)
	{
		((TextView)findViewById(R.id.tv_dialog_title)).setText(title);
	}

	public final void setMessage(int aMessageId)
	{
		((TextView)findViewById(R.id.tv_dialog_content)).setText(aMessageId);
	}

	public final void setMessage(CharSequence aMessage)
	{
		((TextView)findViewById(R.id.tv_dialog_content)).setText(aMessage);
	}
	
	public final void setContentGravity(int aGravity)
	{
		((TextView)findViewById(R.id.tv_dialog_content)).setGravity(aGravity);
	}

	public final void setLeftButton(int aRid, View.OnClickListener aListener)
	{
		final Button tButton = (Button) findViewById(R.id.bt_dialog_left);
		tButton.setVisibility(View.VISIBLE);
		tButton.setText(aRid);
		tButton.setOnClickListener(aListener);
	}

	/**
	 * Its text is always R.string.pub_no; only the left and right buttons take a text resource.
	 */
	public final void setMiddleButton(View.OnClickListener aListener)
	{
		final Button tButton = (Button) findViewById(R.id.bt_dialog_middle);
		tButton.setVisibility(View.VISIBLE);
		tButton.setText(R.string.pub_no);
		tButton.setOnClickListener(aListener);
	}

	public final void setRightButton(int aRid, View.OnClickListener aListener)
	{
		final Button tButton = (Button) findViewById(R.id.bt_dialog_right);
		tButton.setVisibility(View.VISIBLE);
		tButton.setText(aRid);
		tButton.setOnClickListener(aListener);
	}

}
