/*
 * Static logging helper that sends text and exception stack traces to android.util.Log under one
 * fixed tag, with output switched on or off per level by five public boolean flags. setLogger
 * picks a flag pattern, each public xlog method checks its own flag before doing any work, and the
 * private log method builds the line and picks the Log call. Every flag starts false, so nothing
 * is written until setLogger runs or a flag is set directly.
 */
package com.samsung.islamicservicessdk;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 자주 사용 하는 로거 기능을 지원 하는 클래스
 */
public class Logger {
    /**
     * Level codes shared by setLogger and log; OFF and ALL only drive setLogger and match no case
     * in log.
     */
    private static final int OFF = 0;
    private static final int ALL = 1;
    private static final int VERBOSE = 2;
    private static final int DEBUG = 3;
    private static final int INFO = 4;
    private static final int WARN = 5;
    private static final int ERROR = 6;

    /**
     * These are public and mutable, so callers can flip single levels; setLogger overwrites all
     * five at once.
     */
    public static boolean V_FLAG = false;
    public static boolean D_FLAG = false;
    public static boolean I_FLAG = false;
    public static boolean W_FLAG = false;
    public static boolean E_FLAG = false;

    private static final String tag = "Islamic Service";
    /**
     * Sentinel class name: when log receives it, the bracketed class segment is left out of the
     * line.
     */
    private static final String NOCLASSNAME = "NoClassName!@#";

    /*************************************************************************
     * Set Logger Level
     *************************************************************************/
    public static void setLogger(int level) {
        // Each single level turns on only itself, so setLogger(WARN) leaves ERROR off; only ALL
        // enables more than one. A value outside 0 to 6 leaves the flags unchanged.
        if (level == OFF) {
            setLogLevel(false, false, false, false, false);
        } else if (level == ALL) {
            setLogLevel(true, true, true, true, true);
        } else if (level == VERBOSE) {
            setLogLevel(true, false, false, false, false);
        } else if (level == DEBUG) {
            setLogLevel(false, true, false, false, false);
        } else if (level == INFO) {
            setLogLevel(false, false, true, false, false);
        } else if (level == WARN) {
            setLogLevel(false, false, false, true, false);
        } else if (level == ERROR) {
            setLogLevel(false, false, false, false, true);
        }
    }

    private static void setLogLevel(boolean v, boolean d, boolean i, boolean w, boolean e) {
        V_FLAG = v;
        D_FLAG = d;
        I_FLAG = i;
        W_FLAG = w;
        E_FLAG = e;
    }

    /*************************************************************************
     * log
     *************************************************************************/
    private synchronized static void log(int level, String tag, String text, String className) {
        // Synchronized on the class, so concurrent callers build and emit lines one at a time.
        // Example: on thread 12 with class name com.example.Foo and text "hi", the line becomes
        // "[12][com.example.Foo] hi".
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("[" + Thread.currentThread().getId() + "]");
        if (!NOCLASSNAME.equals(className)) {
            stringBuilder.append("[" + className + "] ");
        }
        stringBuilder.append(text);
        String resultLog = stringBuilder.toString();

        // There is no default branch, so a level code outside VERBOSE to ERROR writes nothing.
        switch (level) {
            case VERBOSE:
                Log.v(tag, resultLog);
                break;
            case DEBUG:
                Log.d(tag, resultLog);
                break;
            case INFO:
                Log.i(tag, resultLog);
                break;
            case WARN:
                Log.w(tag, resultLog);
                break;
            case ERROR:
                Log.e(tag, resultLog);
        }
    }

    /**
     * Prints the full stack trace into an in-memory writer and returns it as one string, which the
     * throwable overloads of elog pass to log as the message text.
     */
    private static String getStringFromThrowable(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.close();

        try {
            sw.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return sw.toString();
    }

    /*************************************************************************
     * E log
     *************************************************************************/
    public static void elog(Throwable ex, Object obj) {
        // The class name is read from obj only after the flag check, so a null obj throws
        // NullPointerException only when error logging is on; the other Object overloads behave
        // the same way for their flags.
        if (E_FLAG) {
            log(ERROR, tag, getStringFromThrowable(ex), obj.getClass().getName());
        }
    }

    /**
     * The Class overloads put clazz.getName(), the fully qualified name, into the line prefix.
     */
    public static void elog(Throwable ex, Class<?> clazz) {
        if (E_FLAG) {
            log(ERROR, tag, getStringFromThrowable(ex), clazz.getName());
        }
    }

    public static void elog(String text, Object obj) {
        if (E_FLAG) {
            log(ERROR, tag, text, obj.getClass().getName());
        }
    }

    public static void elog(String text, Class<?> clazz) {
        if (E_FLAG) {
            log(ERROR, tag, text, clazz.getName());
        }
    }

    /*************************************************************************
     * D log
     *************************************************************************/
    public static void dlog(String text, Object obj) {
        if (D_FLAG) {
            log(DEBUG, tag, text, obj.getClass().getName());
        }
    }

    public static void dlog(String text, Class<?> clazz) {
        if (D_FLAG) {
            log(DEBUG, tag, text, clazz.getName());
        }
    }

    /*************************************************************************
     * I log
     *************************************************************************/
    public static void ilog(String text, Object obj) {
        if (I_FLAG) {
            log(INFO, tag, text, obj.getClass().getName());
        }
    }

    public static void ilog(String text, Class<?> clazz) {
        if (I_FLAG) {
            log(INFO, tag, text, clazz.getName());
        }
    }

    /*************************************************************************
     * W log
     *************************************************************************/
    public static void wlog(String text, Object obj) {
        if (W_FLAG) {
            log(WARN, tag, text, obj.getClass().getName());
        }
    }

    public static void wlog(String text, Class<?> clazz) {
        if (W_FLAG) {
            log(WARN, tag, text, clazz.getName());
        }
    }

    /*************************************************************************
     * V log
     *************************************************************************/
    public static void vlog(String text, Object obj) {
        // Verbose output needs V_FLAG, which setLogger turns on only for VERBOSE or ALL.
        if (V_FLAG) {
            log(VERBOSE, tag, text, obj.getClass().getName());
        }
    }

    public static void vlog(String text, Class<?> clazz) {
        if (V_FLAG) {
            log(VERBOSE, tag, text, clazz.getName());
        }
    }

}
