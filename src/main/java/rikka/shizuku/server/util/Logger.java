/*
 * Tagged logger that writes every message to Android's log and, when built with a file path, also
 * to a java.util.logging logger with a file handler. Each level method first asks isLoggable, then
 * formats its text, appends a stack trace when given a Throwable, and sends the result through
 * println. The plain, Throwable and format-argument overloads differ only in how the text is
 * built.
 */
package rikka.shizuku.server.util;

import android.util.Log;

import java.io.IOException;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.SimpleFormatter;

public class Logger {

    private final String tag;

    /**
     * Null when built with only a tag, and println checks it before use.
     */
    private final java.util.logging.Logger LOGGER;

    public Logger(String tag) {
        this.tag = tag;
        LOGGER = null;
    }

    /**
     * If opening scr throws IOException, the stack trace is printed and construction still
     * completes, with LOGGER left without the file handler.
     */
    public Logger(String tag, String scr) {
        this.tag = tag;

        LOGGER = java.util.logging.Logger.getLogger(tag);

        try {
            FileHandler handler = new FileHandler(scr);
            handler.setFormatter(new SimpleFormatter());
            LOGGER.addHandler(handler);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void d(String msg) {
        if (!isLoggable(tag, Log.DEBUG)) return;

        println(Log.DEBUG, msg);
    }

    public void d(String msg, Throwable tr) {
        if (!isLoggable(tag, Log.DEBUG)) return;

        // The stack trace from Log.getStackTraceString follows the message on a new line.
        println(Log.DEBUG, msg + '\n' + Log.getStackTraceString(tr));
    }

    public void e(String msg) {
        if (!isLoggable(tag, Log.ERROR)) return;

        println(Log.ERROR, msg);
    }

    public void e(String msg, Throwable tr) {
        if (!isLoggable(tag, Log.ERROR)) return;

        println(Log.ERROR, msg + '\n' + Log.getStackTraceString(tr));
    }

    public void i(String msg) {
        if (!isLoggable(tag, Log.INFO)) return;

        println(Log.INFO, msg);
    }

    public void i(String msg, Throwable tr) {
        if (!isLoggable(tag, Log.INFO)) return;

        println(Log.INFO, msg + '\n' + Log.getStackTraceString(tr));
    }

    public void v(String msg) {
        if (!isLoggable(tag, Log.VERBOSE)) return;

        println(Log.VERBOSE, msg);
    }

    public void v(String msg, Throwable tr) {
        if (!isLoggable(tag, Log.VERBOSE)) return;

        println(Log.VERBOSE, msg + '\n' + Log.getStackTraceString(tr));
    }

    public void w(String msg) {
        if (!isLoggable(tag, Log.WARN)) return;

        println(Log.WARN, msg);
    }

    public void w(String msg, Throwable tr) {
        if (!isLoggable(tag, Log.WARN)) return;

        println(Log.WARN, msg + '\n' + Log.getStackTraceString(tr));
    }

    /**
     * Formats with Locale.ENGLISH so output does not vary with the device locale, e.g. "%d items"
     * with obj {3} logs "3 items". A call with a single Throwable argument picks d(String,
     * Throwable) instead, since Java prefers the non-varargs overload.
     */
    public void d(String msg, Object... obj) {
        if (!isLoggable(tag, Log.DEBUG)) return;
        msg = String.format(Locale.ENGLISH, msg, obj);
        println(Log.DEBUG, msg);
    }

    public void e(String msg, Object... obj) {
        if (!isLoggable(tag, Log.ERROR)) return;
        msg = String.format(Locale.ENGLISH, msg, obj);
        println(Log.ERROR, msg);
    }

    /**
     * The Throwable comes first here so it is never taken as a format argument.
     */
    public void e(Throwable tr, String msg, Object... obj) {
        if (!isLoggable(tag, Log.ERROR)) return;

        msg = String.format(Locale.ENGLISH, msg, obj) + '\n' + Log.getStackTraceString(tr);
        println(Log.ERROR, msg);
    }

    public void i(String msg, Object... obj) {
        if (!isLoggable(tag, Log.INFO)) return;
        msg = String.format(Locale.ENGLISH, msg, obj);
        println(Log.INFO, msg);
    }

    public void v(String msg, Object... obj) {
        if (!isLoggable(tag, Log.VERBOSE)) return;

        msg = String.format(Locale.ENGLISH, msg, obj);
        println(Log.VERBOSE, msg);

    }

    public void w(String msg, Object... obj) {
        if (!isLoggable(tag, Log.WARN)) return;
        msg = String.format(Locale.ENGLISH, msg, obj);
        println(Log.WARN, msg);
    }

    public void w(Throwable tr, String msg, Object... obj) {
        if (!isLoggable(tag, Log.WARN)) return;

        msg = String.format(Locale.ENGLISH, msg, obj) + '\n' + Log.getStackTraceString(tr);
        println(Log.WARN, msg);

    }

    public boolean isLoggable(String tag, int level) {
        // logging is always enabled
        return true;
    }


    /**
     * Every message goes to LOGGER at INFO level whatever its priority, while Log.println keeps
     * the real priority. The value returned is Log.println's result.
     */
    public int println(int priority, String msg) {
        if (LOGGER != null) {
            LOGGER.info(msg);
        }
        return Log.println(priority, tag, msg);
    }
}
