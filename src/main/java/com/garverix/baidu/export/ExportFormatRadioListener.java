/*
 * Keeps the three format radio buttons mutually exclusive by hand: whenever one becomes checked,
 * the other two are unchecked.
 */
package com.garverix.baidu.export;

import android.widget.CompoundButton;

import com.garverix.baidu.R;

final class ExportFormatRadioListener implements CompoundButton.OnCheckedChangeListener
{
	private ExportFormatDialog dialog;

	
	ExportFormatRadioListener(final ExportFormatDialog dialog)
	{
		this.dialog = dialog;
	}
	
	
	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
	{
		// Only checks are handled; when the other buttons share this listener, unchecking them
		// re-enters here with isChecked false and is ignored, so no loop forms.
		if (isChecked)
		{
			int id = buttonView.getId();
			switch (id)
			{
				// Example: checking KML unchecks KMZ and OTF, leaving exactly one format for the
				// confirm button to read.
				case R.id.rb_exportformat_kml:
				{
					// 被选中的是kml格式
					this.dialog.kmzRadio.setChecked(false);
					this.dialog.otfRadio.setChecked(false);
					break;
				}
				
				case R.id.rb_exportformat_kmz:
				{
					// 被选中的是kmz格式
					this.dialog.kmlRadio.setChecked(false);
					this.dialog.otfRadio.setChecked(false);
					break;
				}
				
				case R.id.rb_exportformat_otf:
				{
					// 被选中的是otf格式
					this.dialog.kmlRadio.setChecked(false);
					this.dialog.kmzRadio.setChecked(false);
					break;
				}
				
				default:
				{
					break;
				}
			}
		}
	}
}
