package com.evtanix.performancemonitor;

public final class R {
    public static final class color {
        public static final int colorAccent = 0x7f05006c;
        public static final int colorPrimary = 0x7f05006d;
        public static final int colorPrimaryDark = 0x7f05006e;
        public static final int green = 0x7f050085;
        public static final int white = 0x7f0500c6;
        public static final int black_know = 0x7f05001e;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int font_24 = 0x7f060187;
    }

    public static final class drawable {
        public static final int btn_bg = 0x7f07005d;
    }

    public static final class string {
        private string() {
        }

        public static final int is_fix = 0x7f0e004c;
        public static final int ok = 0x7f0e0053;
        public static final int tips = 0x7f0e005c;
        public static final int app_name = 0x7f0e0027;
        public static final int cancel = 0x7f0e002c;
    }

    public static final class layout {
        private layout() {
        }

        public static final int layout_dialog = 0x7f0b0037;
        public static final int view_fps_line_view = 0x7f0b0047;
    }

    public static final class id {
        private id() {
        }

        public static final int cancel = 0x7f080053;
        public static final int ok = 0x7f0800a6;
        public static final int tv_fps = 0x7f08011b;
    }
}
