/*
 * Groups int handles into nested holder classes (anim, string, style, id, drawable, layout) for
 * code that looks items up by handle. Every field is a public static int with no initializer, so
 * it reads 0 until its holder's static block passes the holder class and a holder-specific number
 * to StringTable.initStatics. Each nested class initializes on its own the first time one of its
 * fields is read, so using string never runs anim's block. The fields are not final, so readers
 * get the live value and not a copy fixed at compile time.
 */
package com.callaro.dndm;

import fidwow.StringTable;

public final class DndmResources {
    private DndmResources() {} // not instantiable
    /**
     * Holds one handle; reading noaction runs the block below with 158 before the read returns.
     */
    public static final class anim {
        private anim() {} // not instantiable
        public static int noaction;

        static {
            // resource ids are loaded at runtime
            StringTable.initStatics(anim.class, 158);
        }
    }

    /**
     * Reading any single field, such as string.app_name, runs the whole static block with 46
     * first, so all fields of this holder are set up together and not one at a time.
     */
    public static final class string {
        private string() {} // not instantiable
        public static int app_id;
        public static int project_id;
        public static int google_app_id;
        public static int google_api_key;
        public static int PERM_Caption_PermRequired;
        public static int PERM_Info_ApproveSettings;
        public static int PERM_Info_android_permission_GET_ACCOUNTS;
        public static int PERM_Info_android_permission_READ_EXTERNAL_STORAGE;
        public static int PERM_Info_android_permission_WRITE_EXTERNAL_STORAGE;
        public static int PERM_OK;
        public static int PERM_Quit;
        public static int PERM_Settings;
        public static int PERM_SettingsName_android_permission_GET_ACCOUNTS;
        public static int PERM_SettingsName_android_permission_READ_EXTERNAL_STORAGE;
        public static int PERM_SettingsName_android_permission_WRITE_EXTERNAL_STORAGE;
        public static int app_name;
        public static int gcm_defaultSenderId;
        public static int google_crash_reporting_api_key;
        public static int google_storage_bucket;
        public static int default_web_client_id;
        /**
         * Nothing in this class ties a state_ handle to a numeric state code; code that maps
         * states onto these fields has to keep that mapping itself.
         */
        public static int state_idle;
        public static int state_fetching_url;
        public static int state_connecting;
        public static int state_downloading;
        public static int state_paused_by_request;
        public static int state_paused_roaming;
        public static int state_paused_sdcard_unavailable;
        public static int state_completed;
        public static int state_paused_network_unavailable;
        public static int state_paused_wifi_disabled;
        public static int state_failed_fetching_url;
        public static int state_failed_unlicensed;
        public static int state_failed;
        public static int state_failed_sdcard_full;
        public static int state_paused_wifi_unavailable;
        public static int state_paused_network_setup_failure;
        public static int state_failed_cancelled;
        public static int state_unknown;
        public static int kilobytes_per_second;
        public static int time_remaining;
        public static int notification_download_complete;
        public static int notification_download_failed;
        public static int text_button_pause;
        public static int text_button_wifi_settings;
        public static int text_paused_cellular;
        public static int text_paused_cellular_2;
        public static int text_button_resume_cellular;
        public static int text_button_resume;
        public static int text_button_cancel_verify;
        public static int text_verifying_download;
        public static int text_button_cancel;
        public static int time_remaining_notification;
        public static int text_validation_complete;
        public static int text_validation_failed;

        static {
            // Runs once, under the JVM's class-initialization lock, so any thread that reads a
            // string field after it completes sees what it set.
            StringTable.initStatics(string.class, 46);
        }
    }

    /**
     * Seven handles, each 0 until the block below runs with 25.
     */
    public static final class style {
        private style() {} // not instantiable
        public static int NotificationText;
        public static int NotificationTitle;
        public static int UnrealBaseTheme;
        public static int UnrealSplashTheme;
        public static int NotificationTextShadow;
        public static int NotificationTextSecondary;
        public static int ButtonBackground;

        static {
            StringTable.initStatics(style.class, 25);
        }
    }

    /**
     * Twenty-three handles, all 0 until the block below runs with 26.
     */
    public static final class id {
        private id() {} // not instantiable
        public static int appIcon;
        public static int buttonRow;
        public static int progressAsPercentage;
        public static int progressAsFraction;
        public static int progressAverageSpeed;
        public static int progressTimeRemaining;
        public static int progressBar;
        public static int pauseButton;
        public static int resumeOverCellular;
        public static int wifiSettingsButton;
        public static int cancelButton;
        public static int title;
        public static int progress_bar_frame;
        public static int statusText;
        /**
         * Separate from string.time_remaining despite the shared name; callers must name the
         * holder to pick the right one, and the two can hold different values.
         */
        public static int time_remaining;
        public static int progress_bar;
        public static int progress_text;
        public static int description;
        public static int downloaderDashboard;
        public static int approveCellular;
        public static int textPausedParagraph1;
        public static int textPausedParagraph2;
        public static int notificationLayout;

        static {
            StringTable.initStatics(id.class, 26);
        }
    }

    /**
     * Six handles, set up by the block below with 54 on first use of drawable.
     */
    public static final class drawable {
        private drawable() {} // not instantiable
        public static int icon;
        public static int icon_bg;
        public static int notify_panel_notification_icon_bg;
        public static int splashscreen_l;
        public static int splashscreen_landscape;
        public static int downloadimageh;

        static {
            StringTable.initStatics(drawable.class, 54);
        }
    }

    /**
     * Two handles, set up by the block below with 17.
     */
    public static final class layout {
        private layout() {} // not instantiable
        public static int downloader_progress;
        public static int status_bar_ongoing_event_progress_bar;

        static {
            // If initStatics throws here, the first use of layout fails with
            // ExceptionInInitializerError and every later use with NoClassDefFoundError, so a
            // failure never shows up as a silent 0.
            StringTable.initStatics(layout.class, 17);
        }
    }
}
