package com.norlanex.link;

/**
 * @exclude
 */
@SuppressWarnings("unused")
public final class Manifest {
    /**
     * @exclude
     */
    public static final class permission {
        /**
         * @exclude
         */
        public static final String C2D_MESSAGE = "com.norlanex.lunapri.permission.C2D_MESSAGE";
    }
}
