/*
 * Dialog that shows a guide text over a fixed slide-guide background: the constructor loads the
 * layout, sets the background drawable on its linear layout and writes the given string into its
 * text view.
 */
package com.garverix.baidu.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garverix.baidu.R;

public final class SlideGuideDialog extends BaseDialog{

    private LinearLayout guideLayout;
    private TextView guideText;
    public SlideGuideDialog(Context aContext,String guideStr){
        super("", aContext);
        setLayoutResource(R.layout.diappear_dialog);
        guideLayout = (LinearLayout)findViewById(R.id.ivswitch);
        guideLayout.setBackgroundResource(R.drawable.slide_guide);
        guideText = (TextView)findViewById(R.id.ivGuidShow);        
        guideText.setText(guideStr);               
    }

}
