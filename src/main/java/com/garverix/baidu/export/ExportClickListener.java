/*
 * Handles the export dialog's confirm button, whose effect depends on the dialog's state: during
 * format selection it reports the checked format to the dialog's listener, and after an export has
 * succeeded or failed it closes the dialog.
 */
package com.garverix.baidu.export;

import android.view.View;

import com.garverix.baidu.R;

final class ExportClickListener implements View.OnClickListener
{
	private ExportFormatDialog dialog;
	
	
	ExportClickListener(final ExportFormatDialog dialog)
	{
		this.dialog = dialog;
	}
	
	
	@Override
	public final void onClick(final View view)
	{
		final int id = view.getId();
		switch (id)
		{
			case R.id.bt_export_ok:
			{
				// 格式选择完成按钮
				switch (this.dialog.state)
				{
					case FORMAT_SELECT:
					{
						// With no listener, or with no radio button checked, the click does
						// nothing; the second argument passed to onResult is always null here.
						if (this.dialog.listener != null)
						{
							// 根据所选格式开始导出数据
							if (this.dialog.kmlRadio.isChecked())
							{
								this.dialog.listener.onResult(ExportFormat.KML, null);
							}
							else if (this.dialog.kmzRadio.isChecked())
							{
								this.dialog.listener.onResult(ExportFormat.KMZ, null);
							}
							else if (this.dialog.otfRadio.isChecked())
							{
								this.dialog.listener.onResult(ExportFormat.OTF, null);
							}
						}
						break;
					}
					
					// Both result states close the dialog; EXPORIING and any other state ignore
					// the click.
					case EXPORT_SUCCESS:
					case EXPORT_FAILED:
					{
						this.dialog.dismiss();
					}
					
					default:
					{
						break;
					}
				}
				break;
			}
			
			default:
			{
				break;
			}
		}
	}
}
