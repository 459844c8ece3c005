/*
 * Full-screen help dialog over the map: the constructor loads the help layout, stretches the
 * window to fill the parent both ways and keeps its root layout.
 */
package com.garverix.baidu.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garverix.baidu.R;

/**
 * Its window size is set after the layout, so it applies to the content already in place.
 */
public final class  MapHelpDialog extends BaseDialog{
    private RelativeLayout mapHelpLayout;
    public MapHelpDialog(Context aContext){
        super("", aContext);
        setLayoutResource(R.layout.track_map_help);                 
        this.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);             
        mapHelpLayout = (RelativeLayout)findViewById(R.id.rl_map_help_layout);         
     }       
}
