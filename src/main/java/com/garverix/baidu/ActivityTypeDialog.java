/*
 * Builds the dialog that lists activity types to pick from, passing the tag "SELECT_ACTIVITY_TYPE"
 * and the result listener to the base dialog. onCreate fills items with one map per type, binds
 * the list to an ActivityTypeAdapter, and attaches item-click and dismiss listeners. The adapter
 * and listeners share items and selectedIndex through package access and the two static helpers.
 */
package com.garverix.baidu;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.garverix.baidu.view.BaseDialog;
import com.garverix.baidu.view.DialogResultListener;

import java.util.ArrayList;
import java.util.HashMap;

public final class ActivityTypeDialog extends BaseDialog
{
    /**
     * Maps with "TypeIndex", "Icon" and "Name" keys; null until onCreate runs and after
     * clearItems.
     */
    ArrayList items;
    private ListView listView;
    /**
     * -1 means no type picked; the adapter sets this value when it is created.
     */
    int selectedIndex;
    private ActivityTypeAdapter adapter;

    public ActivityTypeDialog(Context AContext, DialogResultListener AComparator)
    {
        super("SELECT_ACTIVITY_TYPE", AContext, AComparator);
    }

    static void resetSelectedIndex(ActivityTypeDialog ADialog)
    {
        ADialog.selectedIndex = -1;
    }

    static void clearItems(ActivityTypeDialog ADialog)
    {
        ADialog.items = null;
    }

    @Override
    protected final void onCreate(Bundle ASavedInstanceState)
    {
        int i;
        int j;
        HashMap hashMap;

        super.onCreate(ASavedInstanceState);
        setContentView(R.layout.select_activity_type);
        items = new ArrayList();
        
        // icons and names of the activity types are consecutive resource ids
        for (j = 0,i = R.drawable.sport1; i <= 2130837715; j++, i++)
        {
            hashMap = new HashMap();
            // Each step advances the drawable id and the string id together, so the j-th icon
            // pairs with the j-th name after the base string id. TypeIndex is the icon id minus
            // the same literal that TrackListAdapter adds to an activity type.
            hashMap.put("TypeIndex", (i - 2130837708));
            hashMap.put("Icon", i);
            hashMap.put("Name", getContext().getString(2131230856 + j));
            items.add(hashMap);
        }
        
        // The sport0 entry gets TypeIndex 0 and is appended after the loop, so it appears last in
        // the list.
        hashMap = new HashMap();
        hashMap.put("TypeIndex", 0);
        hashMap.put("Icon", R.drawable.sport0);
        hashMap.put("Name", getContext().getString(R.string.activity_type0));
        items.add(hashMap);

        listView = ((ListView) findViewById(R.id.lv_activitytype_list));
        adapter = new ActivityTypeAdapter(this, getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener(this));
        setOnDismissListener(new ActivityTypeDismissListener(this));
    }
}
