package com.brasanix.base.activity.constant;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The third-party sign-in platforms the login screen offers: their ids (as the server knows
 * them), names and icons, by resource name.
 */
public class PlatFormResourceConstant {

    /** One platform. */
    public static class PlatformInfo {
        private final long platformId;
        private final String nameId;
        private final String iconId;

        public PlatformInfo(long platformId, String nameId, String iconId) {
            this.platformId = platformId;
            this.nameId = nameId;
            this.iconId = iconId;
        }

        public long getPlatformId() {
            return platformId;
        }

        /** The string resource of its name. */
        public String getNameId() {
            return nameId;
        }

        /** The drawable resource of its icon. */
        public String getIconId() {
            return iconId;
        }
    }

    private static PlatFormResourceConstant instance;

    private final List<PlatformInfo> platformInfos = new ArrayList<PlatformInfo>();

    private PlatFormResourceConstant() {
        // These ids are what the server knows, and list order is the order of the login buttons.
        // The resource names must exist for the adapter to resolve them.
        platformInfos.add(new PlatformInfo(1, "mc_forum_platform_name_1", "mc_forum_platform_icon_1"));
        platformInfos.add(new PlatformInfo(2, "mc_forum_platform_name_2", "mc_forum_platform_icon_2"));
    }

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized PlatFormResourceConstant getMCResourceConstant(Context context) {
        if (instance == null) {
            instance = new PlatFormResourceConstant();
        }
        return instance;
    }

    public List<PlatformInfo> getPlatformInfos() {
        // Returns the live list, so any change a caller makes shows on every later call.
        return platformInfos;
    }
}
