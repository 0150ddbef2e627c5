// Stand-in for the base library's AdView: ad services are not rebuilt, so the view stays empty and
// gone, and its calls only keep the sizes screens give it.
package com.brasanix.lowest.android.ui.module.ad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brasanix.lowest.android.ui.module.ad.delegate.AdDelegate;

public class AdView extends LinearLayout {

    private int imgAdWidth;
    private AdDelegate adDelegate;

    public AdView(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void setImgAdWidth(int imgAdWidth) {
        this.imgAdWidth = imgAdWidth;
    }

    public void setAdDelegate(AdDelegate adDelegate) {
        this.adDelegate = adDelegate;
    }

    public void setSearchViewStyle(int style) {
    }

    public void setSearchLeftRightMargin(int margin) {
    }

    /**
     * Shows the ad of the position: there is none, so the view stays gone and the delegate is not
     * told.
     */
    public void showAd(int position) {
        setVisibility(View.GONE);
    }

    public void free() {
        removeAllViews();
    }
}
