/*
 * Plain dialog whose whole content is one string resource. The tests expect one after a cached ad
 * is shown with the remind flag set.
 */
package com.valtavo.ads.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 展示广告后的提示框
 */
public class RemindDialog extends Dialog {

    public RemindDialog(Context context, int textRes) {
        super(context);
        TextView textView = new TextView(context);
        textView.setText(textRes);
        setContentView(textView);
    }
}
