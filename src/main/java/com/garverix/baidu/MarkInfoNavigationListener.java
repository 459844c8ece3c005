/*
 * Moves the way-mark selection back or forward for the mark-info screen and rebinds the mark shown
 * there. Each callback reads the selected index from the list adapter and ignores it when it falls
 * outside wayMarkList. It then passes bindWayMark the mark plus two flags: whether a previous mark
 * exists and whether a next one exists. When no MarkInfoActivity instance exists, the selection
 * still moves but nothing is rebound.
 */
package com.garverix.baidu;

import com.garverix.baidu.data.WayMark;

final class MarkInfoNavigationListener implements ExpanderListener
{
    private WayMarkItemClickListener holder;

    MarkInfoNavigationListener(WayMarkItemClickListener AHolder)
    {
        holder = AHolder;
    }

    @Override
    public final void onPrevious()
    {
        int AIndex = holder.activity.adapter.getSelectedIndex();
        if ((AIndex >= 0) && (AIndex < holder.activity.wayMarkList.size()))
        {
            if (AIndex > 0)
            {
                holder.activity.adapter.setSelectedIndex(--AIndex);
                // Arguments are evaluated left to right. The mark and the has-previous flag
                // therefore use the new index before ++ turns it into the next position for the
                // has-next test. For example, moving from 3 to 2 of five marks binds mark 2 with
                // true, and 3 < 5 gives true.
                if (MarkInfoActivity.getInstance() != null)
                    MarkInfoActivity.getInstance().bindWayMark((WayMark)holder.activity.wayMarkList.get(AIndex), AIndex != 0, ++AIndex < holder.activity.wayMarkList.size());
            }
        }
    }

    @Override
    public final void onNext()
    {
        int AIndex = holder.activity.adapter.getSelectedIndex();
        if ((AIndex >= 0) && (AIndex < holder.activity.wayMarkList.size()))
        {
            // At the last mark there is no successor, so the selection and the display stay as
            // they are.
            if (AIndex + 1 < holder.activity.wayMarkList.size())
            {
                holder.activity.adapter.setSelectedIndex(++AIndex);
                if (MarkInfoActivity.getInstance() != null)
                {
                    MarkInfoActivity.getInstance().bindWayMark((WayMark)holder.activity.wayMarkList.get(AIndex), AIndex != 0, ++AIndex < holder.activity.wayMarkList.size());
                }
            }
        }
    }

    @Override
    public final void onExpanderClicked()
    {
        if (MarkInfoActivity.getInstance() != null)
        {
            int AIndex = holder.activity.adapter.getSelectedIndex();
            if ((AIndex >= 0) && (AIndex < holder.activity.wayMarkList.size()))
            {
                MarkInfoActivity.getInstance().bindWayMark((WayMark)holder.activity.wayMarkList.get(AIndex), AIndex != 0, ++AIndex < holder.activity.wayMarkList.size());
            }
        }
    }
}
