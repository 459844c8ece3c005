/*
 * A full-screen dialog that lists how points are earned and spent. onCreate builds two lists
 * through SimpleAdapter; each row is a map whose only key, "PointModule", is bound to one
 * TextView. Earn rows end in "+n" and spend rows in "-n". Both buttons share one
 * RuleClickListener, which reads adArea, so that field is package-private. The list and layout
 * fields stay null until onCreate runs.
 */
package com.dortazo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.garverix.baidu.R;
import com.garverix.baidu.view.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PointRuleDialog extends BaseDialog {

    public PointRuleDialog(Context context) {
        super("POINT_RULE", context);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.point_rule_dialog);
        getWindow().setLayout(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        systemPrefs = getContext().getSharedPreferences("SysParam", 0);
        awardList = (ListView) findViewById(R.id.lv_pointrule_awardlist);
        List<HashMap<String, String>> awardItemList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map = new HashMap<String, String>();
        // Reward amounts are hard-coded in the text: taking a picture +1, free obtain +5.
        map.put("PointModule", getContext().getResources().getString(R.string.point_module_capturepiture) + " +" + Integer.toString(1));
        awardItemList.add(map);
        map = new HashMap<String, String>();
        map.put("PointModule", getContext().getResources().getString(R.string.point_module_freeobtain) + " +" + Integer.toString(5));
        awardItemList.add(map);
        // The ad-click reward row is added only when the "SysParam" flag "DisplayAD" is true; it
        // counts as false when unset.
        if (systemPrefs.getBoolean("DisplayAD", false)) {
            map = new HashMap<String, String>();
            map.put("PointModule", getContext().getResources().getString(R.string.point_module_clickad) + " +" + Integer.toString(5));
            awardItemList.add(map);
        }
        SimpleAdapter awardListAdapter = new SimpleAdapter(getContext(), awardItemList, R.layout.point_rule_item, new String[]{"PointModule"}, new int[]{R.id.tv_pointrule_module});
        awardList.setAdapter(awardListAdapter);

        spendList = (ListView) findViewById(R.id.lv_pointrule_spendlist);
        List<HashMap<String, String>> spendItemList = new ArrayList<HashMap<String, String>>();
        map = new HashMap<String, String>();
        // Spend costs are hard-coded: recording a track -5, KML export -3, KMZ export -6.
        map.put("PointModule", getContext().getResources().getString(R.string.point_module_recordtrack) + " -" + Integer.toString(5));
        spendItemList.add(map);
        map = new HashMap<String, String>();
        map.put("PointModule", getContext().getResources().getString(R.string.point_module_export_kml) + " -" + Integer.toString(3));
        spendItemList.add(map);
        map = new HashMap<String, String>();
        map.put("PointModule", getContext().getResources().getString(R.string.point_module_export_kmz) + " -" + Integer.toString(6));
        spendItemList.add(map);
        SimpleAdapter spendListAdapter = new SimpleAdapter(getContext(), spendItemList, R.layout.point_rule_item, new String[]{"PointModule"}, new int[]{R.id.tv_pointrule_module});
        spendList.setAdapter(spendListAdapter);

        ((Button) findViewById(R.id.bt_pointrule_ok)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.bt_pointrule_freeobtainPoints)).setOnClickListener(clickListener);

        adArea = (LinearLayout) findViewById(R.id.ll_adarea);
        adLoading = (LinearLayout) findViewById(R.id.ll_adloading);
    }

    /**
     * Set when the dialog is constructed, so the listener already exists when onCreate wires the
     * buttons.
     */
    private View.OnClickListener clickListener = new RuleClickListener(this);
    private ListView awardList;
    private ListView spendList;
    private LinearLayout adLoading;
    LinearLayout adArea;
    private SharedPreferences systemPrefs;
}
