/*
 * Abstract base combining photo preview with pull-down list updates.
 */
package com.brasanix.base.activity;

import com.brasanix.base.activity.view.MCPullDownView;

public abstract class BasePullDownListActivity extends BasePhotoPreviewActivity implements MCPullDownView.UpdateHandle{

}
