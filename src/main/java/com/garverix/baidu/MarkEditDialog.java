/*
 * A dialog for editing a mark's remark, created through create(), which returns null while a
 * dialog with the same id is open. Save hands the text and tag to the result listener, then closes
 * the dialog. Back or cancel with changed text asks first through a confirm dialog. remark holds
 * the last saved text and is what confirmSave compares against.
 */
package com.garverix.baidu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garverix.baidu.view.BaseDialog;
import com.garverix.baidu.view.GeneralDialog;
import com.garverix.baidu.view.DialogResultListener;

public final class MarkEditDialog extends BaseDialog {
	EditText remarkEdit;

	String remark;

	private String hint;

	private View.OnClickListener buttonListener = new DialogButtonListener(this);

	private SharedPreferences prefs;

	/**
	 * A null remark or hint becomes "", so the equality check in confirmSave and setText never see
	 * null.
	 */
	private MarkEditDialog(Context context, String dialogId, String remark, String hint, Object resultContainer,
			DialogResultListener callback) {
		super(dialogId, context, resultContainer, callback);

		if (remark == null) {
			this.remark = "";
		}
		else {
			this.remark = remark;
		}

		if (hint == null) {
			this.hint = "";
		}
		else {
			this.hint = hint;
		}

	}

	public static MarkEditDialog create(Context context, String remark, String hint, Object resultContainer,
			DialogResultListener callback) {
		String dialogId = "REMARK_EDIT_DIALOG";

		if (BaseDialog.isIdOpen(dialogId)) {
			return null;
		}

		MarkEditDialog dialog = new MarkEditDialog(context, dialogId, remark, hint, resultContainer, callback);

		return dialog;
	}

	// 把备注交给回调保存，然后关闭对话框
	void saveRemark() {
		// The listener gets the text and the tag. remark is updated afterwards, so
		// confirmSave then treats the saved text as unchanged.
		listener.onResult(remarkEdit.getText().toString(), tag);
		remark = remarkEdit.getText().toString();
		Toast.makeText(getContext(), R.string.trackinfo_saved, Toast.LENGTH_SHORT).show();
		super.dismiss();
	}

	/**
	 * Unchanged text cancels at once. Changed text opens a yes/no confirm on the main activity. If
	 * another confirm dialog with that id is open, nothing happens.
	 */
	final void confirmSave() {
		if (remarkEdit.getText().toString().equals(remark)) {
			this.cancel();
		}
		else {
			GeneralDialog dialog = GeneralDialog.create("REMARK_SAVE_CONFIRM", MainActivity.getInstance());
			if (dialog != null) {
				dialog.setTitle(R.string.pub_confirm);
				dialog.setMessage(getContext().getResources().getString(R.string.pub_save_confirm));
				dialog.setContentGravity(Gravity.CENTER);
				dialog.setLeftButton(R.string.pub_yes, new DialogSaveListener(this, dialog));
				dialog.setRightButton(R.string.pub_no, new DialogDismissListener(this, dialog));
				dialog.show();
			}
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back with text in the field goes through confirmSave and is consumed. An empty field
		// skips the prompt and falls through to the default Back handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if (remarkEdit.getText().length() > 0) {
					this.confirmSave();
					return true;
				}
				else {
					break;
				}
			default:
				break;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		App.logError("Dialog onCreate");

		super.onCreate(savedInstanceState);

		// 设置视图
		setLayoutResource(R.layout.remark_edit);
		// 设置大小
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		prefs = getContext().getSharedPreferences("SysParam", Context.MODE_PRIVATE);

		remarkEdit = (EditText) findViewById(R.id.et_remark);
		// The field starts with the normalized remark, and the hint shows only when that remark is
		// empty.
		remarkEdit.setText(this.remark);
		remarkEdit.setHint(this.hint);

		Button button = (Button) findViewById(R.id.bt_save);
		button.setOnClickListener(buttonListener);
		button = (Button) findViewById(R.id.bt_cancel);
		button.setOnClickListener(buttonListener);
	}
}
