package com.garverix.baidu;

import com.garverix.baidu.data.MarkExtend;
import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.WayMark;
import com.garverix.baidu.data.MarkInfo;
import com.garverix.baidu.view.DialogResultListener;

final class MarkEditCallback implements DialogResultListener {
	private TrackMapActivity activity;

	MarkEditCallback(TrackMapActivity activity) {
	    super();
	    this.activity = activity;
    }

	@Override
	public final int onResult(Object remark, Object tag) {
		// remark is the edited remark text and tag the mark. Type 6 is cast to WayMark, 3 to
		// PhotoMark, anything else to MarkExtend, so a mark of another class throws
		// ClassCastException.
		MarkInfo mark = (MarkInfo) tag;
		switch (mark.getMarkType()) {
		case 6:
			((WayMark) mark).setRemark(remark.toString());
			WayMark.updateMark(activity, (WayMark) mark);
			activity.updateWayMark((WayMark) mark);
			break;
		case 3:
			((PhotoMark) mark).setRemark(remark.toString());
			PhotoMark.update(activity, (PhotoMark) mark);
			activity.updatePhotoMark((PhotoMark) mark);
			break;
		default:
			((MarkExtend) mark).setRemark(remark.toString());
			MarkExtend.save(activity, (MarkExtend) mark);
			activity.onExtendUpdated((MarkExtend) mark);
			break;
		}

		// Always 0; the result carries no ordering here.
		return 0;
	}
}
