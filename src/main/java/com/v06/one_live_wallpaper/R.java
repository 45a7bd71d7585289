package com.v06.one_live_wallpaper;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int dial_day=0x7f020000;
        public static final int dial_night=0x7f020001;
        public static final int hours_day=0x7f020002;
        public static final int hours_night=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int lunette_day=0x7f020005;
        public static final int lunette_night=0x7f020006;
        public static final int minutes_day=0x7f020007;
        public static final int minutes_night=0x7f020008;
        public static final int seconds_day=0x7f020009;
        public static final int seconds_night=0x7f02000a;
    }
    public static final class id {
        public static final int webview=0x7f060000;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int description=0x7f050001;
    }
    public static final class xml {
        public static final int v06_one_live_wallpaper=0x7f040000;
    }
}
