/*
 * Wraps the Shizuku library and plain shell commands behind one singleton. It registers library
 * listeners that forward binder and permission events to replaceable callbacks, reports the
 * service state as a ServiceStatus, requests permission, stops the service and starts it through
 * su. State lives in static fields shared by every caller: the three registered listener objects,
 * the three callbacks and a cached root check. initialize must run before events can arrive,
 * because the listeners exist only after it. Library and shell failures are caught, and results
 * fall back to false, -1 or a not-running status.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;

import rikka.shizuku.Shizuku;

/**
 * Manages the Shizuku service: listeners, permission, status and root helpers.
 */
public final class ShizukuController {

    public static final ShizukuController INSTANCE = new ShizukuController();

    public static final int LIMIT = 8;

    /**
     * Kept so removeListeners can unregister the exact object that initialize registered.
     */
    public static Shizuku.OnBinderReceivedListener binderReceivedListener;

    public static Shizuku.OnBinderDeadListener binderDeadListener;

    public static Shizuku.OnRequestPermissionResultListener permissionResultListener;

    /**
     * Invoked on the matching event; while null, the event is only logged. It can be replaced at
     * any time, because each event reads the current value.
     */
    public static Function0 binderReceivedCallback;

    public static Function0 binderDeadCallback;

    public static Function1 permissionResultCallback;

    /**
     * Null until the first root check, then holds the last result. It is volatile so a result
     * written on one thread is seen by readers on others.
     */
    public static volatile Boolean rootAccessCache;

    public static final void onBinderReceived() {
        Log.d("ShizukuController", "Binder received");
        // Copying the field into a local before the null check means a callback cleared by another
        // thread between check and call cannot cause a NullPointerException.
        Function0 callback = binderReceivedCallback;
        if (callback != null) {
            callback.invoke();
        }
    }

    public static final void onBinderDead() {
        Log.w("ShizukuController", "Binder dead");
        Function0 callback = binderDeadCallback;
        if (callback != null) {
            callback.invoke();
        }
    }

    public static final void onPermissionResult(int requestCode, int grantResult) {
        // A grant result of 0, which is PackageManager.PERMISSION_GRANTED, counts as granted; any
        // other value reaches the callback as false.
        boolean granted = grantResult == 0;
        Log.d("ShizukuController", "Permission result: " + granted);
        Function1 callback = permissionResultCallback;
        if (callback != null) {
            callback.invoke(granted);
        }
    }

    public final void removeListeners() {
        // One try covers all three removals, so an exception from an earlier removal skips the
        // later ones and is only logged at debug level. The fields stay set after removal.
        try {
            Shizuku.OnBinderReceivedListener onBinderReceivedListener = binderReceivedListener;
            if (onBinderReceivedListener != null) {
                Shizuku.removeBinderReceivedListener(onBinderReceivedListener);
            }
            Shizuku.OnBinderDeadListener onBinderDeadListener = binderDeadListener;
            if (onBinderDeadListener != null) {
                Shizuku.removeBinderDeadListener(onBinderDeadListener);
            }
            Shizuku.OnRequestPermissionResultListener onRequestPermissionResultListener = permissionResultListener;
            if (onRequestPermissionResultListener != null) {
                Shizuku.removeRequestPermissionResultListener(onRequestPermissionResultListener);
            }
        } catch (Exception e) {
            Log.d("ShizukuController", "Cleanup: " + e.getMessage());
        }
    }

    public final int getAdbTcpPort() {
        Process process;
        try {
            // Runs through sh -c so the fallback echo runs when getprop fails. stderr is
            // discarded.
            process = Runtime.getRuntime().exec(new String[]{"sh", "-c", "getprop service.adb.tcp.port 2>/dev/null || echo ''"});
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Only the first output line is read. A null line, meaning no output, leads to -1.
            String readLine = bufferedReader.readLine();
            String trimmed = readLine != null ? kotlin.text.StringsKt.trim((CharSequence) readLine).toString() : null;
            bufferedReader.close();
            process.waitFor();
            Integer port = trimmed != null ? kotlin.text.StringsKt.toIntOrNull(trimmed) : null;
            // Only a positive integer counts as a port: "5555" returns 5555, while an empty line,
            // "0" or "-1" falls through to -1, as does any exception.
            if (port != null && port.intValue() > 0) {
                return port.intValue();
            }
        } catch (Exception e) {
            Log.w("ShizukuController", "getAdbTcpPort error: " + e.getMessage());
        }
        return -1;
    }

    public final ServiceStatus getServiceStatus() {
        try {
            if (!Shizuku.pingBinder()) {
                // Mask 127 sets all seven default bits, so every argument is replaced: isRunning
                // false, uid -1, versions and launch method 0, no permission and a null SELinux
                // context. The resulting uid is therefore -1, not the 0 written here.
                return new ServiceStatus(false, 0, 0, 0, 0, false, null, 127, null);
            }
            int uid = Shizuku.getUid();
            int version = Shizuku.getVersion();
            // Stays 0 when the query throws, and a negative value is clamped to 0.
            int serverPatchVersion = 0;
            int method = 1;
            try {
                serverPatchVersion = Shizuku.getServerPatchVersion();
                if (serverPatchVersion < 0) {
                    serverPatchVersion = 0;
                }
            } catch (Exception e) {
            }
            // 1 when the service runs as root, 2 otherwise
            if (uid != 0) {
                method = 2;
            }
            int launchMethod = method;
            boolean hasPermission = Shizuku.checkSelfPermission() == 0;
            String sELinuxContext = null;
            // The SELinux context is queried only for API version 6 or higher. Lower versions or a
            // failed query leave it null.
            if (version >= 6) {
                try {
                    sELinuxContext = Shizuku.getSELinuxContext();
                } catch (Exception e) {
                }
            }
            // This path uses the seven-argument constructor, so uid keeps its real value,
            // including 0 for root.
            return new ServiceStatus(true, uid, version, serverPatchVersion, launchMethod, hasPermission, sELinuxContext);
        } catch (Exception e) {
            Log.e("ShizukuController", "getServiceStatus error: " + e.getMessage());
            return new ServiceStatus(false, 0, 0, 0, 0, false, null, 127, null);
        }
    }

    public final boolean isShizukuRunning() {
        try {
            return Shizuku.pingBinder();
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean checkPermission() {
        try {
            return Shizuku.checkSelfPermission() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    public final void initialize() {
        Log.d("ShizukuController", "Initializing Shizuku...");
        // Removing first makes a repeated call replace the earlier listeners instead of
        // registering duplicates.
        removeListeners();
        binderReceivedListener = () -> {
            onBinderReceived();
        };
        binderDeadListener = () -> {
            onBinderDead();
        };
        permissionResultListener = (requestCode, grantResult) -> {
            onPermissionResult(requestCode, grantResult);
        };
        // If one add throws, the later adds are skipped. All three fields stay set, so a later
        // removeListeners still tries to remove each one.
        try {
            Shizuku.OnBinderReceivedListener onBinderReceivedListener = binderReceivedListener;
            Intrinsics.checkNotNull(onBinderReceivedListener);
            // The sticky variant also notifies the listener when the binder was already received,
            // so a late initialize still reaches onBinderReceived.
            Shizuku.addBinderReceivedListenerSticky(onBinderReceivedListener);
            Shizuku.OnBinderDeadListener onBinderDeadListener = binderDeadListener;
            Intrinsics.checkNotNull(onBinderDeadListener);
            Shizuku.addBinderDeadListener(onBinderDeadListener);
            Shizuku.OnRequestPermissionResultListener onRequestPermissionResultListener = permissionResultListener;
            Intrinsics.checkNotNull(onRequestPermissionResultListener);
            Shizuku.addRequestPermissionResultListener(onRequestPermissionResultListener);
        } catch (Exception e) {
            Log.e("ShizukuController", "Failed to add listeners: " + e.getMessage());
        }
    }

    public final boolean checkRootAccess(boolean forceRefresh) {
        // Without forceRefresh, a cached result, true or false, is returned without running su
        // again.
        if (!forceRefresh) {
            Boolean bool = rootAccessCache;
            if (bool != null) {
                return bool.booleanValue();
            }
        }
        try {
            // Starts su and writes exit to its stdin. Closing the stream ends its input so the
            // shell can finish, and waitFor blocks until it does. Exit code 0 is taken as root
            // access.
            Process process = Runtime.getRuntime().exec("su");
            OutputStream outputStream = process.getOutputStream();
            String str = "exit\n";
            byte[] bytes = str.getBytes(kotlin.text.Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            outputStream.write(bytes);
            outputStream.flush();
            outputStream.close();
            boolean rooted = process.waitFor() == 0;
            rootAccessCache = Boolean.valueOf(rooted);
            return rooted;
        } catch (Exception e) {
            // Any failure, such as su not existing, caches false, so only a forced refresh tries
            // again.
            rootAccessCache = Boolean.FALSE;
            return false;
        }
    }

    public final boolean requestShizukuPermission() {
        try {
            if (!isShizukuRunning()) {
                return false;
            }
            if (checkPermission()) {
                return true;
            }
            // Returns true both when permission is already held and when a request has just been
            // sent. The user's answer arrives later through onPermissionResult with request code
            // 10001.
            Shizuku.requestPermission(10001);
            return true;
        } catch (Exception e) {
            Log.e("ShizukuController", "requestPermission error: " + e.getMessage());
            return false;
        }
    }

    public final void setOnBinderReceivedCallback(Function0 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        binderReceivedCallback = callback;
    }

    public final boolean startWithRoot(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            // Runs libshizuku.so from the app's native library directory under su, passing the
            // installed APK path and discarding all output. waitFor blocks until the command ends,
            // and only exit code 0 counts as started.
            int exitValue = Runtime.getRuntime().exec(new String[]{"su", "-c", context.getApplicationInfo().nativeLibraryDir + "/libshizuku.so --apk=" + context.getApplicationInfo().sourceDir + " >/dev/null 2>&1"}).waitFor();
            Log.d("ShizukuController", "Root start exit code: " + exitValue);
            return exitValue == 0;
        } catch (Exception e) {
            Log.e("ShizukuController", "Root start error: " + e.getMessage());
            return false;
        }
    }

    public final boolean stopService() {
        try {
            if (!isShizukuRunning()) {
                // A service that is not running counts as stopped, so this returns true; false is
                // returned only when a call throws.
                return true;
            }
            Shizuku.exit();
            return true;
        } catch (Exception e) {
            Log.e("ShizukuController", "stopService error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Bit 1 of mask marks forceRefresh as omitted, so it defaults to false and a cached result may
     * be returned.
     */
    public static boolean checkRootAccess$default(ShizukuController controller, boolean forceRefresh, int mask, Object marker) {
        if ((mask & 1) != 0) {
            forceRefresh = false;
        }
        return controller.checkRootAccess(forceRefresh);
    }

    /**
     * Snapshot of the service state. Equality, hashing and toString cover all seven fields.
     */
    public static final class ServiceStatus {
        public final int apiVersion;
        public final boolean hasPermission;
        public final boolean isRunning;
        public final int launchMethod;
        public final int patchVersion;
        public final String selinuxContext;
        public final int uid;

        public ServiceStatus(boolean isRunning, int uid, int apiVersion, int patchVersion, int launchMethod, boolean hasPermission, String selinuxContext) {
            this.isRunning = isRunning;
            this.uid = uid;
            this.apiVersion = apiVersion;
            this.patchVersion = patchVersion;
            this.launchMethod = launchMethod;
            this.hasPermission = hasPermission;
            this.selinuxContext = selinuxContext;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ServiceStatus)) {
                return false;
            }
            ServiceStatus serviceStatus = (ServiceStatus) obj;
            return this.isRunning == serviceStatus.isRunning && this.uid == serviceStatus.uid && this.apiVersion == serviceStatus.apiVersion && this.patchVersion == serviceStatus.patchVersion && this.launchMethod == serviceStatus.launchMethod && this.hasPermission == serviceStatus.hasPermission && Intrinsics.areEqual(this.selinuxContext, serviceStatus.selinuxContext);
        }

        public final int getApiVersion() {
            return this.apiVersion;
        }

        public final boolean getHasPermission() {
            return this.hasPermission;
        }

        public final boolean getIsRunning() {
            return this.isRunning;
        }

        public final int getLaunchMethod() {
            return this.launchMethod;
        }

        public final int getPatchVersion() {
            return this.patchVersion;
        }

        public final int getUid() {
            return this.uid;
        }

        @Override
        public int hashCode() {
            // Combines the fields in constructor order with a multiply-by-31 chain; a null SELinux
            // context contributes 0.
            int result = ((((((((Boolean.hashCode(this.isRunning) * 31) + Integer.hashCode(this.uid)) * 31) + Integer.hashCode(this.apiVersion)) * 31) + Integer.hashCode(this.patchVersion)) * 31) + Integer.hashCode(this.launchMethod)) * 31;
            String context = this.selinuxContext;
            return ((result + Boolean.hashCode(this.hasPermission)) * 31) + (context == null ? 0 : context.hashCode());
        }

        @Override
        public String toString() {
            return "ServiceStatus(isRunning=" + this.isRunning + ", uid=" + this.uid + ", apiVersion=" + this.apiVersion + ", patchVersion=" + this.patchVersion + ", launchMethod=" + this.launchMethod + ", hasPermission=" + this.hasPermission + ", SELinuxContext=" + this.selinuxContext + ")";
        }

        /**
         * Each mask bit from 1 to 64 replaces the matching argument, in parameter order, with its
         * default: false, -1 for uid, 0, 0, 0, false and null.
         */
        public ServiceStatus(boolean isRunning, int uid, int apiVersion, int patchVersion, int launchMethod, boolean hasPermission, String selinuxContext, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? false : isRunning, (mask & 2) != 0 ? -1 : uid, (mask & 4) != 0 ? 0 : apiVersion, (mask & 8) != 0 ? 0 : patchVersion, (mask & 16) != 0 ? 0 : launchMethod, (mask & 32) != 0 ? false : hasPermission, (mask & 64) != 0 ? null : selinuxContext);
        }
    }
}
