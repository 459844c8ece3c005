/*
 * Per-row flag that tells the offline list whether the row's button panel is expanded; it starts
 * collapsed.
 */
package com.garverix.baidu;

final class OfflineItemState
{
    private OffLineActivity activity;
    boolean expanded;

    OfflineItemState(OffLineActivity AActivity)
    {
        activity = AActivity;
        expanded = false;
    }
}
