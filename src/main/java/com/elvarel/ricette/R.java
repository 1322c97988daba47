package com.elvarel.ricette;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int colorAccent = 2131034161;
        public static int colorPrimary = 2131034162;
        public static int colorPrimaryDark = 2131034163;
        public static int headerColor = 2131034221;
        public static int ic_launcher_background = 2131034224;
    }
    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
        public static int fab_margin = 2131099797;
    }
    public static final class drawable {
        private drawable() {}

        public static int ic_find_previous_holo_light = 2131165342;
        public static int ic_launcher_background = 2131165344;
        public static int ic_menu_search_white = 2131165348;
        public static int ic_notification = 2131165353;
    }
    public static final class id {
        private id() {}

        public static int activity_main_webview = 2131230788;
        public static int content_main = 2131230843;
        public static int layout_root = 2131230939;
        public static int textView1 = 2131231146;
        public static int textView2 = 2131231147;
    }
    public static final class layout {
        private layout() {}

        public static int activity_main = 2131427356;
        public static int content_main = 2131427359;
        public static int prompts = 2131427442;
    }
    public static final class menu {
        private menu() {}

        public static int menu_main = 2131558400;
    }
    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_background = 2131623937;
        public static int ic_launcher_foreground = 2131623938;
        public static int ic_launcher_round = 2131623939;
    }
    public static final class string {
        private string() {}

        public static int app_name = 2131820572;
        public static int asset_statements = 2131820574;
        public static int chi_siamo = 2131820584;
        public static int default_notification_channel_id = 2131820605;
        public static int default_web_client_id = 2131820606;
        public static int email = 2131820607;
        public static int facebook = 2131820613;
        public static int firebase_database_url = 2131820618;
        public static int gcm_defaultSenderId = 2131820619;
        public static int google_api_key = 2131820620;
        public static int google_app_id = 2131820621;
        public static int google_crash_reporting_api_key = 2131820622;
        public static int google_storage_bucket = 2131820623;
        public static int instagram = 2131820626;
        public static int label_chi_siamo = 2131820628;
        public static int label_ispira = 2131820629;
        public static int label_seguici = 2131820630;
        public static int label_vota = 2131820631;
        public static int project_id = 2131820737;
        public static int twitter = 2131820745;
    }
    public static final class style {
        private style() {}

        public static int AppTheme = 2131886091;
        public static int AppTheme_AppBarOverlay = 2131886092;
        public static int AppTheme_NoActionBar = 2131886093;
        public static int AppTheme_PopupOverlay = 2131886094;
    }
    public static final class xml {
        private xml() {}

        public static int network_security_config = 2132017154;
    }
}
