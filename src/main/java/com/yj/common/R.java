package com.yj.common;

public final class R {
    private R() {
    }

    public static final class color {


        private color() {
        }

        public static final int black=0x7f050024;

        public static final int purple_200=0x7f0500e5;

        public static final int purple_500=0x7f0500e6;

        public static final int purple_700=0x7f0500e7;

        public static final int teal_200=0x7f0500f8;

        public static final int teal_700=0x7f0500f9;

        public static final int white=0x7f050105;

    }

    public static final class drawable {


        private drawable() {
        }

        public static final int ic_launcher_background=0x7f070085;

        public static final int ic_launcher_foreground=0x7f070086;

    }

    public static final class mipmap {


        private mipmap() {
        }

        public static final int ic_launcher=0x7f0d0086;

        public static final int ic_launcher_round=0x7f0d0087;

    }

    public static final class string {


        private string() {
        }

        public static final int app_name=0x7f100031;

    }

    public static final class style {


        private style() {
        }

        public static final int Theme_LiveStream=0x7f1101ac;

    }
}
