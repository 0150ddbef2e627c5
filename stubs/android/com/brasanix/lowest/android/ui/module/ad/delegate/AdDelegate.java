// Stand-in for the base library's AdDelegate: told when an ad view shows an ad (never, here).
package com.brasanix.lowest.android.ui.module.ad.delegate;

import com.brasanix.lowest.module.ad.model.AdContainerModel;

public interface AdDelegate {

    void onAdShow(boolean isShow, AdContainerModel adContainerModel);
}
