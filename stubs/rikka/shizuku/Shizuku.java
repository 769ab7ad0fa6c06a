package rikka.shizuku;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the Shizuku client (rikka.shizuku.Shizuku), which needs the Shizuku service app
 * on an Android device. Here the "privileged" process is a plain process on this machine's
 * /bin/sh, so its real output and exit code come back. {@link #setRunning} lets a test report the
 * service as not running (binder-dead listeners hear of it) or running again.
 */
public final class Shizuku {
    public interface OnBinderReceivedListener {
        void onBinderReceived();
    }

    public interface OnBinderDeadListener {
        void onBinderDead();
    }

    public interface OnRequestPermissionResultListener {
        void onRequestPermissionResult(int requestCode, int grantResult);
    }

    private static volatile boolean running = true;
    private static final List<OnBinderReceivedListener> RECEIVED = new CopyOnWriteArrayList<>();
    private static final List<OnBinderDeadListener> DEAD = new CopyOnWriteArrayList<>();
    private static final List<OnRequestPermissionResultListener> PERMISSION = new CopyOnWriteArrayList<>();

    private Shizuku() {
    }

    /** Test switch: false makes the service look stopped, true started again. */
    public static void setRunning(boolean value) {
        boolean changed = running != value;
        running = value;
        if (changed && value) {
            for (OnBinderReceivedListener l : RECEIVED) {
                l.onBinderReceived();
            }
        } else if (changed) {
            for (OnBinderDeadListener l : DEAD) {
                l.onBinderDead();
            }
        }
    }

    /** uid the service runs as: 0 when this machine's user is root, else the adb shell uid 2000. */
    public static int getUid() {
        return "root".equals(System.getProperty("user.name")) ? 0 : 2000;
    }

    public static int getVersion() {
        return 13;
    }

    public static int getServerPatchVersion() {
        return 0;
    }

    public static String getSELinuxContext() {
        return getUid() == 0 ? "u:r:su:s0" : "u:r:shell:s0";
    }

    public static boolean pingBinder() {
        return running;
    }

    /** 0 is PackageManager.PERMISSION_GRANTED; -1 denied while the service is down. */
    public static int checkSelfPermission() {
        return running ? 0 : -1;
    }

    /** The local service grants at once; the answer goes to the permission listeners. */
    public static void requestPermission(int requestCode) {
        int result = checkSelfPermission();
        for (OnRequestPermissionResultListener l : PERMISSION) {
            l.onRequestPermissionResult(requestCode, result);
        }
    }

    public static void exit() {
        setRunning(false);
    }

    public static void addBinderReceivedListenerSticky(OnBinderReceivedListener listener) {
        RECEIVED.add(listener);
        if (running) {
            listener.onBinderReceived();
        }
    }

    public static void removeBinderReceivedListener(OnBinderReceivedListener listener) {
        RECEIVED.remove(listener);
    }

    public static void addBinderDeadListener(OnBinderDeadListener listener) {
        DEAD.add(listener);
    }

    public static void removeBinderDeadListener(OnBinderDeadListener listener) {
        DEAD.remove(listener);
    }

    public static void addRequestPermissionResultListener(OnRequestPermissionResultListener listener) {
        PERMISSION.add(listener);
    }

    public static void removeRequestPermissionResultListener(OnRequestPermissionResultListener listener) {
        PERMISSION.remove(listener);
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
