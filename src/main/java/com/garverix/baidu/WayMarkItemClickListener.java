/*
 * Tapping a way-mark row stores its position as the selection and starts MarkInfoActivity with a
 * navigation listener built on this object. Through that listener, MarkInfoActivity later reads
 * this activity's adapter and marks.
 */
package com.garverix.baidu;

import android.view.View;
import android.widget.AdapterView;

final class WayMarkItemClickListener implements AdapterView.OnItemClickListener
{
    final WayMarkListActivity activity;

    WayMarkItemClickListener(WayMarkListActivity AActivity)
    {
        activity = AActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> AParent, View AView, int AIndex, long l)
    {
        activity.adapter.setSelectedIndex(AIndex);
        MarkInfoActivity.start(activity, new MarkInfoNavigationListener(this));
    }
}
