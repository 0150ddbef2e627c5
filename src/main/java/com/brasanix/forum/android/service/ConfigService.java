/*
 * Declares a service that answers the app's configuration model, taking no arguments.
 */
package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.ConfigModel;

public interface ConfigService {

    ConfigModel getConfigModel();
}
