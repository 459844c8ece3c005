/*
 * Manages offline map downloads: it lists the entries of the OfflineDownloadMonitor owned by
 * TrackMapActivity, starts a download for a city chosen on OffLineTableActivity, and removes
 * cities. downloadInfos and listItems are parallel lists with one OfflineItemState per entry, and
 * reload and removeCity keep them the same length before telling the adapter to redraw. The static
 * instance lets refresh() redraw the open screen from outside. Without writable external storage
 * the screen only shows a warning and wires nothing.
 */
package com.garverix.baidu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.garverix.baidu.map.OfflineDownloadMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图管理
 */
public class OffLineActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{

    /**
     * Set in onCreate only when external storage is writable; nothing in this class clears it.
     */
    private static OffLineActivity instance = null;

    int selectedIndex;
    /**
     * 按钮
     */
    private Button recordButton = null;

    /**
     * 标题
     */
    private TextView titleView = null;

    /**
     * 离线地图更新信息
     */
    List downloadInfos = null;

    /**
     * 列表项展开状态
     */
    List listItems = null;

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // 记录按钮
            case R.id.bt_offline_record:
                // The record button opens OffLineHelpActivity.
                Intent intent = new Intent(this, OffLineHelpActivity.class);
                startActivity(intent);
                break;
            // 添加城市：打开城市列表，选中的城市在 onActivityResult 中开始下载
            case R.id.bt_offline_add:
                // Request code 1 is the only one that onActivityResult handles.
                startActivityForResult(new Intent(this, OffLineTableActivity.class), 1);
                break;
        }
    }

    private ListView listView = null;
    OfflineListAdapter adapter = null;

    /**
     * 地图离线下载管理
     */
    OfflineDownloadMonitor offlineMapManager = null;

    final int startDownload(int id)
    {
        // Returns -1 when there is no download monitor, that is, when the map screen was missing
        // or storage was not writable at onCreate. Otherwise it starts the city, rescans, rebuilds
        // the list and returns 0.
        if (offlineMapManager == null)
        {
            return -1;
        }

        Log.e("test", "offlineMap cityId=" + id);
        offlineMapManager.start(id);
        offlineMapManager.scan();
        reload();
        return 0;
    }

    /**
     * Reloads the download entries (and one row state each) and redraws the list.
     */
    final void reload()
    {
        // Needs both the monitor and the adapter, and onCreate sets up the adapter only when
        // storage is writable. A null entry list leaves listItems empty. Every rebuild replaces
        // all row states with fresh OfflineItemState objects.
        if (offlineMapManager == null || adapter == null)
        {
            return;
        }
        downloadInfos = offlineMapManager.getAllUpdateInfo();
        listItems = new ArrayList();
        for (int i = 0; downloadInfos != null && i < downloadInfos.size(); ++i)
        {
            listItems.add(new OfflineItemState(this));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws the open screen's list with the current download states. The download monitor calls
     * it when a download changes state.
     */
    public static void refresh()
    {
        // Redraws only: the entry list is not reloaded, so added or removed entries need reload.
        if (instance != null && instance.adapter != null)
        {
            instance.adapter.notifyDataSetChanged();
        }
    }

    /**
     * 在轨迹地图上定位到指定点
     * 
     * @param point
     * @return 0 成功，-1 地图界面不存在
     */
    static int showOnMap(GeoPoint point)
    {
        // Returns 0 after centering the track map on the point, or -1 when that screen does not
        // exist.
        if (TrackMapActivity.getInstance() != null)
        {
            TrackMapActivity.getInstance().centerMap(point);
            return 0;
        }

        return -1;
    }

    /**
     * 删除离线城市并移除当前选中的列表项
     * 
     * @param activity
     * @param cityId
     * @return 0 成功，-1 离线管理不存在
     */
    static int removeCity(OffLineActivity activity, int cityId)
    {
        if (activity.offlineMapManager == null)
        {
            return -1;
        }

        // On success the row at the adapter's selected index is removed from both lists, keeping
        // them aligned; 0 is returned even when the monitor refuses the removal.
        if (activity.offlineMapManager.remove(cityId))
        {
            activity.listItems.remove(activity.adapter.getSelectedIndex());
            activity.downloadInfos.remove(activity.adapter.getSelectedIndex());
            activity.adapter.notifyDataSetChanged();
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // resultCode is not checked: any returned intent whose cityId differs from the -1 default
        // starts a download.
        switch (requestCode)
        {
            case 1:
                if (data != null)
                {
                    int cityId = data.getIntExtra("cityId", -1);
                    Log.e("test", "cityId=" + cityId);
                    if (cityId != -1)
                    {
                        startDownload(cityId);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline);

        // Without writable storage, instance, the monitor, the adapter and all listeners stay
        // unset.
        if (!App.isExternalWritable())
        {
            Toast.makeText(this, R.string.offline_storer_invalid, Toast.LENGTH_SHORT).show();
        }
        else
        {
            instance = this;

            if(TrackMapActivity.getInstance() != null)
            {
                // The monitor belongs to the track map screen; when that screen does not exist no
                // entries are loaded and startDownload returns -1.
                offlineMapManager = TrackMapActivity.getInstance().getOfflineMonitor();
            }

            // down load
            if (offlineMapManager != null)
            {
                downloadInfos = offlineMapManager.getAllUpdateInfo();
                if (downloadInfos != null)
                {
                    listItems = new ArrayList();
                    int size = downloadInfos.size();
                    // One row-state object per download entry, in the same order as downloadInfos.
                    for (int i = 0; i != size; ++i)
                    {
                        OfflineItemState state = new OfflineItemState(this);
                        listItems.add(state);
                    }
                }
            }


            recordButton = (Button) findViewById(R.id.bt_offline_record);
            titleView = (TextView) findViewById(R.id.tv_offine_title);

            listView = (ListView) findViewById(R.id.lv_offline_list);
            adapter = new OfflineListAdapter(this, this);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            recordButton.setOnClickListener(this);
            findViewById(R.id.bt_offline_add).setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        // The monitor is only dereferenced here, not stopped.
        if (offlineMapManager != null)
        {
            offlineMapManager = null;
        }

        if (downloadInfos != null)
        {
            downloadInfos.clear();
            downloadInfos = null;
        }

        super.onDestroy();

    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id)
    {
        // Clicking the row that is already selected does nothing. Otherwise the previously
        // selected row, if its index lies in the list, is collapsed; getChildAt counts only
        // visible children, so the index is shifted by the first visible position, and a row
        // scrolled off screen has no view and is skipped.
        int index = adapter.getSelectedIndex();
        if (index != position)
        {
            if (index >= 0 && index < av.getCount())
            {
                View v = av.getChildAt(index - av.getFirstVisiblePosition());
                if (v != null)
                {
                    v.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    v.findViewById(R.id.LinearLayoutButton).setVisibility(View.GONE);
                    v.findViewById(R.id.iv_offline_status).setBackgroundResource(
                            R.drawable.img_offline_expander_ic_minimized);
                    ((OfflineItemState) listItems.get(index)).expanded = false;
                }

            }

            // The clicked row becomes selected, gets the highlighted background, and shows or
            // hides its button bar by the flipped expanded flag.
            adapter.setSelectedIndex(position);
            view.setBackgroundResource(R.drawable.offline_list_selector_ex_bg);// 自定义背景
            ((OfflineItemState) listItems.get(position)).expanded = !((OfflineItemState) listItems.get(position)).expanded;
            if (((OfflineItemState) listItems.get(position)).expanded)
            {
                view.findViewById(R.id.LinearLayoutButton).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_offline_status).setBackgroundResource(
                        R.drawable.img_offline_expander_ic_maximized);
            }
            else
            {
                view.findViewById(R.id.LinearLayoutButton).setVisibility(View.GONE);
                view.findViewById(R.id.iv_offline_status).setBackgroundResource(
                        R.drawable.img_offline_expander_ic_minimized);
            }
            ((OfflineItemState) listItems.get(position)).expanded = !((OfflineItemState) listItems.get(position)).expanded;
            adapter.setSelectedIndex(position);
        }
    }

    /**
     * 监听onKeyDown事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The first back press finishes the screen; repeats of a held key go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            finish();
            return false;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }



}
