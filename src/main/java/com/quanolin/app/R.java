package com.quanolin.app;

public final class R {

    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int avatar_lucky_cat = 2130968576;

        public static int avatar_lucky_koi = 2130968577;

        public static int avatar_lucky_lion = 2130968578;

        public static int avatar_lucky_oranges = 2130968579;

        public static int avatar_snow_cabin = 2130968580;

        public static int avatar_snow_fox = 2130968581;

        public static int avatar_snow_lantern = 2130968582;

        public static int avatar_snow_owl = 2130968583;

        public static int avatar_snow_palace = 2130968584;

        public static int avatar_snow_robot = 2130968585;

        public static int ic_launcher_background = 2130968592;

        public static int ic_launcher_foreground = 2130968593;

        public static int ic_launcher_monochrome = 2130968594;

        public static int quanolin_brand_wordmark = 2130968608;

        public static int quanolin_launch_background = 2130968609;

        public static int quanolin_launch_background_night = 2130968610;

        public static int quanolin_launch_brand = 2130968611;

        public static int quanolin_launch_brand_night = 2130968612;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131230720;

        public static int ic_launcher_round = 2131230721;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131296257;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_QuanoLin = 2131361802;

        public static int Theme_QuanoLin_Starting_Day = 2131361803;

        public static int Theme_QuanoLin_Starting_Night = 2131361804;
    }

    public static final class xml {
        private xml() {
        }

        public static int data_extraction_rules = 2131492864;

        public static int network_security_config = 2131492865;
    }
}
