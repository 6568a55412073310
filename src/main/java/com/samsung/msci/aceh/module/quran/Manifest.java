package com.samsung.msci.aceh.module.quran;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Must match the app's ACCESS permission string exactly, or the modules disagree.
     */
    public static final class permission {
        public static final String ACCESS="com.samsung.msci.aceh.ACCESS";
    }
}
