/*
 * Closes the import dialog when its finish button is clicked.
 */
package com.garverix.baidu.export;

import android.view.View;

import com.garverix.baidu.R;

final class ImportFinishListener implements View.OnClickListener
{
	private ImportProcessDialog owner;
	
	
	ImportFinishListener(final ImportProcessDialog owner)
	{
		this.owner = owner;
	}
	

	@Override
	public final void onClick(final View view)
	{
		final int id = view.getId();
		switch (id)
		{
			// cancel() on an Android dialog also ends in dismissal, so any registered dismiss
			// listener runs.
			case R.id.bt_import_finish:
			{
				// 取消对话框
				this.owner.cancel();
				break;
			}
				
			default:
			{
				break;
			}
		}
	}
}
