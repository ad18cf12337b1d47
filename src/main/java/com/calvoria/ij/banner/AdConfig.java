/*
 * Holds fixed constants for the banner package: two strings at the top level and int codes grouped
 * by kind in nested classes (image modes, sizes, colors, radii, margins, gravities, orientations,
 * states). All members are static final compile-time constants, so they are read by qualified
 * name, such as AdConfig.AdCodes.Sizes.sizeMax, without an instance.
 */
package com.calvoria.ij.banner;

public class AdConfig {
    public static final String prefix = "gdt_tt_";
    public static final String groupIndexKey = "GroupIndex";

    /**
     * These are inner classes, not static ones. Java still lets them declare static final fields
     * because each value is a compile-time constant.
     */
    public class ImageModes {
        public static final int imageModeA = 1;
        public static final int imageModeB = 2;
        public static final int imageModeC = 3;
        public static final int imageModeD = 4;
        public static final int imageModeE = 5;
    }

    public class AdCodes {
        public class Sizes {
            public static final int sizeMin = 5;
            public static final int sizeMax = 13;
        }

        public class Colors {
            public static final int colorA = 3;
            public static final int colorB = 6;
        }

        public class Radii {
            public static final int radiusA = 8;
        }

        public class Margins {
            public static final int marginA = 4;
            public static final int marginB = 8;
        }

        public class Gravities {
            public static final int gravityA = 9;
            public static final int gravityB = 14;
            public static final int gravityC = 2;
        }

        public class Orientations {
            public static final int orientationA = 12;
            public static final int orientationB = 11;
            public static final int orientationC = 1;
            public static final int orientationD = 7;
        }

        public class States {
            public static final int stateAa = 10;
            public static final int stateAb = 3;
            public static final int stateAc = 0;
        }

        /**
         * The letter suffixes do not follow numeric order: stateB is 2 while stateC is 1. Compare
         * these by value, not by their names.
         */
        public static final int stateA = 0;
        public static final int stateB = 2;
        public static final int stateC = 1;
        public static final int stateD = 3;
        public static final int stateE = 4;
    }
}
