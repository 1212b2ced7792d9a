package com.dorrobex.module.tiny.view.component;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.uzmap.pkg.uzkit.UZUtility;

/**
 * Top bar with the item's title; the controller shows and hides it with the bars.
 */
public class TitleView extends TextView {

    public TitleView(Context context) {
        super(context);
        int padding = UZUtility.dipToPix(8);
        setPadding(padding, padding, padding, padding);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setSingleLine();
    }

    public void setTitle(String title) {
        setText(title);
    }
}
