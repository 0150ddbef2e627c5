// Stand-in for the base library's AdCollectionView (a row of ads): ad services are not rebuilt, so
// the view stays empty and gone.
package com.brasanix.lowest.android.ui.module.ad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AdCollectionView extends LinearLayout {

    private int imgAdWidth;

    public AdCollectionView(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public AdCollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void setImgAdWidth(int imgAdWidth) {
        this.imgAdWidth = imgAdWidth;
    }

    public void showAd(String tag, int[] positions, String type) {
        setVisibility(View.GONE);
    }
}
