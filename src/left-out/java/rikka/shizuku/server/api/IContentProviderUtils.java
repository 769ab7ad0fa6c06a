/*
 * Calls a content provider's call method through the signature that the running Android release
 * offers, passing the same package, authority, method, argument and extras on every path.
 */
package rikka.shizuku.server.api;

import android.content.IContentProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import rikka.shizuku.server.util.OsUtils;

import unnamed.AttributionSourceCompat;
import unnamed.HiddenApiCompat;

public class IContentProviderUtils {

    public static Bundle callCompat(IContentProvider provider, String pkg, String authority, String method, String arg, Bundle extras) throws RemoteException {
        Bundle reply;
        // From Android 12 (S), HiddenApiCompat.prepare() runs first and the caller is described by
        // an attribution source built from OsUtils.getUid() and pkg.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            HiddenApiCompat.prepare();
            reply = provider.call(AttributionSourceCompat.newBuilder(OsUtils.getUid()).setPackageName(pkg).build(), authority, method, arg, extras);
        } else if (Build.VERSION.SDK_INT >= 30) {
            reply = provider.call(pkg, null, authority, method, arg, extras);
        } else if (Build.VERSION.SDK_INT >= 29) {
            reply = provider.call(pkg, authority, method, arg, extras);
        } else {
            // Below API 29 the authority is not passed at all.
            reply = provider.call(pkg, method, arg, extras);
        }

        return reply;
    }
}
