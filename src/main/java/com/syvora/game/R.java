package com.syvora.game;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ic_aviso = 0x7f07001a;
        public static int splash_icon = 0x7f07002e;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int icon = 0x7f0b0000;
        public static int icon_background = 0x7f0b0001;
        public static int icon_foreground = 0x7f0b0002;
        public static int icon_monochrome = 0x7f0b0003;
    }

    public static final class string {
        private string() {}
        public static int godot_project_name_string = 0x7f0d0020;
    }

    public static final class style {
        private style() {}
        public static int GodotAppMainTheme = 0x7f0e0007;
        public static int GodotAppSplashTheme = 0x7f0e0008;
    }
}
