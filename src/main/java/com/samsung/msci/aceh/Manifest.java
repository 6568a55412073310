package com.samsung.msci.aceh;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission name shared by the app and its modules; keep the three copies identical.
     */
    public static final class permission {
        public static final String ACCESS="com.samsung.msci.aceh.ACCESS";
    }
}
