package com.melvenor.salatuk;

public final class R {
    public static final class array {
        public static final int continents_codes=0x7f070001;
        public static final int prayer_calc_methods_exception=0x7f070005;
        public static final int months_hijri=0x7f070000;
        public static final int countries_hanafi=0x7f070003;
        public static final int countries_codes_exception=0x7f070002;
        public static final int prayer_calc_methods=0x7f070004;
    }
}
