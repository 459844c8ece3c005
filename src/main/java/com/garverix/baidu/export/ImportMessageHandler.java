/*
 * Runs on the thread that owns its Looper and turns import progress messages into changes on the
 * given ImportProcessDialog. msg.what picks the action: 1, 2 and 6 show an error, 3 starts the
 * import, and 4 shows msg.obj as status text. 5 switches to the finished view and releases the
 * dialog's resources. 100 recomputes the dialog's longitude and latitude offsets from a MarkInfo's
 * position.
 */
package com.garverix.baidu.export;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garverix.baidu.R;
import com.garverix.baidu.data.MarkInfo;
import com.garverix.baidu.map.LocationOffsetCorrector;

final class ImportMessageHandler extends Handler
{
	/*
	 * 导入对话框引用，用于在 Handler 中请求修改界面显示
	 */
	private ImportProcessDialog panel;

	/*
	 * 构造函数
	 */
	ImportMessageHandler(ImportProcessDialog panel)
	{
		super();
		this.panel = panel;
	}

	/*
	 * 界面 Message 处理，主要响应各种提示信息
	 */
	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1:// 文件解压缩失败
			panel.showError(panel.getContext()
					.getString(R.string.import_failed_unzip));
			break;

		case 2:// 获取备份信息失败
			panel.showError(panel.getContext().getString(
					R.string.import_failed_getbackupinfo));
			break;

		case 6:// 导入图片标注失败
			panel.showError(panel.getContext().getString(
					R.string.import_failed_photomark));
			break;

		case 3:
			// Starting the import from a message runs it from the handler's own thread, after
			// messages already queued.
			panel.startImport();
			break;

		case 4:// 显示文本信息
			// For what 4, msg.obj must be a String; any other type throws ClassCastException here.
			panel.statusText.setText((String) msg.obj);
			break;

		case 5:// 处理完成 显示完成界面
			panel.iconView.setImageResource(R.drawable.notification_done);
			panel.iconView.setVisibility(View.VISIBLE);
			panel.progressBar.setVisibility(View.GONE);
			panel.finishButton.setVisibility(View.VISIBLE);
			panel.statusText.setText(R.string.import_success);
			// Resources are released only after the finished view is shown, since that is the last
			// state change for this import.
			panel.releaseResources();
			break;
		// 处理经纬度偏移
		case 100:
			// Only a MarkInfo may be sent with what 100. A null obj leaves the current offsets
			// untouched.
			MarkInfo mark = (MarkInfo) msg.obj;
			if (mark != null)
			{
				double[] newOffset = LocationOffsetCorrector.computeOffset(
						mark.getLongitude(), mark.getLatitude());
				// A null result sets both offsets to zero, so marks after this point are used
				// without correction.
				if (newOffset == null)
				{
					panel.offsetX = 0;
					panel.offsetY = 0;
					ImportProcessDialog.logError("offset is null");
				}
				else
				{
					panel.offsetX = newOffset[0];
					panel.offsetY = newOffset[1];
					ImportProcessDialog.logInfo("newOffset:" + newOffset[0] + "," + newOffset[1]);
				}
			}
			break;

		default:
			break;
		}
		// Forwarded for every code, including unknown ones, after the switch has run.
		super.handleMessage(msg);
	}
}
