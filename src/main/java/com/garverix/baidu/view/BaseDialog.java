/*
 * Base for the app's dialogs, giving each one the app's dialog theme, an optional string id, a
 * result listener and a tag. All instances share one static list of open ids: onCreate adds a
 * non-null id that is not listed yet, dismiss removes it, and isIdOpen lets a factory such as
 * GeneralDialog.create refuse a duplicate.
 */
package com.garverix.baidu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.garverix.baidu.App;
import com.garverix.baidu.R;

import java.util.ArrayList;

public class BaseDialog extends Dialog
{
	/**
	 * Created on the first registration and set back to null by clearOpenIds, so every reader
	 * checks for null first.
	 */
	private static ArrayList openDialogIds = null;

	private int layoutRes;
	public DialogResultListener listener = null;
	public Object tag = null;
	private String dialogId = null;

	public BaseDialog(String aId, Context aContext)
	{
		super(aContext, R.style.Theme_Dialog);
		dialogId = aId;
	}

	public BaseDialog(String aId, Context aContext, DialogResultListener aListener)
	{
		super(aContext, R.style.Theme_Dialog);
		dialogId = aId;
		listener = aListener;
	}

	public BaseDialog(String aId, Context aContext, Object aTag, DialogResultListener aListener)
	{
		super(aContext, R.style.Theme_Dialog);
		dialogId = aId;
		listener = aListener;
		tag = aTag;
	}

	/**
	 * Forgets all open dialog ids.
	 */
	public static void clearOpenIds()
	{
		if (openDialogIds != null)
		{
			openDialogIds.clear();
			openDialogIds = null;
		}
	}

	/**
	 * Returns whether a dialog with this id is already open.
	 */
	public static boolean isIdOpen(String aId)
	{
		if (aId == null || openDialogIds == null)
		{
			return false;
		}

		for (int i = 0; i < openDialogIds.size(); i++)
		{
			if (aId.equals(openDialogIds.get(i)))
			{
				App.logError("newDialog->id is exist. " + aId);
				return true;
			}
		}

		return false;
	}

	public final void setLayoutResource(int layoutResID)
	{
		this.layoutRes = layoutResID;
		setContentView(layoutRes);
	}

	/**
	 * Dismisses the dialog and removes its id from the open ids.
	 */
	@Override
	public void dismiss()
	{
		// The window closes even when the id is null or unlisted; removing only the first match is
		// enough because onCreate never lists an id twice.
		super.dismiss();
		if (dialogId == null || openDialogIds == null)
		{
			return;
		}

		for (int i = 0; i < openDialogIds.size(); i++)
		{
			if (dialogId.equals(openDialogIds.get(i)))
			{
				openDialogIds.remove(i);

				return;
			}
		}
	}

	/**
	 * Registers the dialog id as open.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (!(dialogId == null || isIdOpen(dialogId)))
		{
			if (openDialogIds == null)
			{
				openDialogIds = new ArrayList();
			}

			openDialogIds.add(dialogId);
		}

		super.onCreate(savedInstanceState);
	}

}
