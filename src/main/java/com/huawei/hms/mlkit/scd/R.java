package com.huawei.hms.mlkit.scd;

public final class R {
    private R() {}

    public static final class color {
        public static final int emui_color_gray_1 = 2131099739;
        public static final int emui_color_gray_10 = 2131099740;
        public static final int emui_color_gray_7 = 2131099741;

        private color() {}
    }

    public static final class drawable {
        public static final int mlkit_apk = 2131230906;

        private drawable() {}
    }

    public static final class id {
        public static final int enable_service_text = 2131296410;

        private id() {}
    }

    public static final class layout {
        public static final int activity_endisable_service = 2131492894;

        private layout() {}
    }

    public static final class string {
        public static final int hms_apk_not_installed_hints = 2131755138;
        public static final int hms_bindfaildlg_message = 2131755139;
        public static final int hms_bindfaildlg_title = 2131755140;
        public static final int hms_confirm = 2131755141;
        public static final int hms_is_spoof = 2131755142;
        public static final int hms_spoof_hints = 2131755143;

        private string() {}
    }

    public static final class style {
        public static final int Base_Translucent = 2131820760;

        private style() {}
    }
}
