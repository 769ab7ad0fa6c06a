package rikka.shizuku;

import java.io.File;
import java.io.IOException;

/**
 * Stands in for the Shizuku client (rikka.shizuku.Shizuku), which needs the Shizuku service app
 * on an Android device. Here the "privileged" process is a plain process on this machine's
 * /bin/sh, so its real output and exit code come back. {@link #setRunning} lets a test report the
 * service as not running.
 */
public final class Shizuku {
    private static volatile boolean running = true;

    private Shizuku() {
    }

    /** Test switch: false makes pingBinder report the service as not running. */
    public static void setRunning(boolean value) {
        running = value;
    }

    /** uid the service runs as: 0 when this machine's user is root, else the adb shell uid 2000. */
    public static int getUid() {
        return "root".equals(System.getProperty("user.name")) ? 0 : 2000;
    }

    public static boolean pingBinder() {
        return running;
    }

    /** 0 is PackageManager.PERMISSION_GRANTED; -1 denied while the service is down. */
    public static int checkSelfPermission() {
        return running ? 0 : -1;
    }

    public static Process newProcess(String[] cmd, String[] env, String dir) {
        if (!running) {
            throw new IllegalStateException("binder haven't been received");
        }
        try {
            ProcessBuilder builder = new ProcessBuilder(cmd);
            if (dir != null) {
                builder.directory(new File(dir));
            }
            return builder.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
