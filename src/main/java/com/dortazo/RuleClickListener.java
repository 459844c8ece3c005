/*
 * Handles the dialog's two buttons. OK dismisses the dialog. Free-obtain does nothing if the ad
 * area is already shown. Otherwise it shows the ad area when the app's storage manager reports
 * isAvailable(), and shows a long no-network toast when it does not.
 */
package com.dortazo;

import android.view.View;
import android.widget.Toast;

import com.garverix.baidu.App;
import com.garverix.baidu.R;

final class RuleClickListener implements android.view.View.OnClickListener {
    private PointRuleDialog dialog;

    RuleClickListener(PointRuleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_pointrule_ok:
                dialog.dismiss();
                break;
            case R.id.bt_pointrule_freeobtainPoints:
                if (!dialog.adArea.isShown()) {
                    boolean flag = App.getInstance().getStorageManager().isAvailable();
                    if (!flag) {
                        Toast.makeText(dialog.getContext(), dialog.getContext().getResources().getString(R.string.point_free_obtainpoints_nonetwork), Toast.LENGTH_LONG).show();
                    } else {
                        dialog.adArea.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }
}
