/*
 * Launches apps on a chosen display. launchAppByLabel matches a text against every installed app's
 * package name and label and picks the best match. It hands that package to
 * launchPackageOnDisplay, which resolves the package's launch intent and passes it to
 * startActivityOnDisplay. startActivityOnDisplay wraps the intent in a PendingIntent whose options
 * carry the target display id, then sends it. A single PackageManager, fetched from the context on
 * first use, is shared by all lookups.
 */
package com.fensavio.vdisplay.service;
import kotlin.jvm.internal.Intrinsics;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import unnamed.IActivityManagerService;
import androidx.annotation.Keep;
import kotlin.Triple;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import kotlin.TuplesKt;

@StabilityInferred(parameters = 0)
public final class ActivityManagerService extends IActivityManagerService.Stub {
    public final Context context;
    /**
     * Holds the PackageManager; it is resolved from the context on the first getPackageManager
     * call and reused afterwards.
     */
    public final Lazy packageManagerLazy;

    @Keep
    public ActivityManagerService(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        ActivityManagerService service = this;
        // The lambda captures the service, not the PackageManager, so nothing is fetched until the
        // manager is first needed.
        this.packageManagerLazy = LazyKt.lazy(() -> packageManagerLazy$lambda$0(service));
    }

    public final PackageManager getPackageManager() {
        return (PackageManager) this.packageManagerLazy.getValue();
    }

    public static final PackageManager packageManagerLazy$lambda$0(ActivityManagerService activityManagerService) {
        Intrinsics.checkNotNullParameter(activityManagerService, "this$0");
        return activityManagerService.context.getPackageManager();
    }

    @Override
    public void launchAppByLabel(String str, int i) {
        Intrinsics.checkNotNullParameter(str, "label");
        // Flags of 0 return every installed application with no extra metadata; each one is then
        // paired with its loaded label.
        List<ApplicationInfo> installedApplications = getPackageManager().getInstalledApplications(0);
        Intrinsics.checkNotNullExpressionValue(installedApplications, "getInstalledApplications(...)");
        // Best match first: lowest rank, then shortest label.
        Triple bestMatch = (Triple) SequencesKt.firstOrNull(SequencesKt.sortedWith(SequencesKt.mapNotNull(SequencesKt.map(CollectionsKt.asSequence(installedApplications),
                app -> pairWithLabel(this, (ApplicationInfo) app)),
                pair -> matchApplication(str, (Pair) pair)),
                ComparisonsKt.compareBy(candidate -> getRank((Triple) candidate), candidate -> labelLength((Triple) candidate))));
        // Null when no app scored a rank, in which case nothing is launched.
        ApplicationInfo applicationInfo = bestMatch != null ? (ApplicationInfo) bestMatch.getFirst() : null;
        if (applicationInfo != null) {
            String str2 = applicationInfo.packageName;
            Intrinsics.checkNotNullExpressionValue(str2, "packageName");
            launchPackageOnDisplay(str2, i);
        }
    }

    public static final Pair pairWithLabel(ActivityManagerService activityManagerService, ApplicationInfo applicationInfo) {
        Intrinsics.checkNotNullParameter(activityManagerService, "this$0");
        return TuplesKt.to(applicationInfo, applicationInfo.loadLabel(activityManagerService.getPackageManager()).toString());
    }

    /**
     * Scores one app against the text, ignoring case, and drops it by returning null when nothing
     * matches. For example, with "cam", an app labelled "Camera" gets rank 3 and one labelled
     * "Webcam" gets rank 4. An empty text makes startsWith true for every label, so all apps tie
     * at rank 3 and the shortest label wins.
     */
    public static final Triple matchApplication(String str, Pair pair) {
        Intrinsics.checkNotNullParameter(str, "$label");
        Intrinsics.checkNotNullParameter(pair, "<destruct>");
        ApplicationInfo applicationInfo = (ApplicationInfo) pair.component1();
        String label = (String) pair.component2();
        // Lower rank means a closer match.
        Integer rank = StringsKt.equals(applicationInfo.packageName, str, true) ? Integer.valueOf(1) : StringsKt.equals(label, str, true) ? Integer.valueOf(2) : StringsKt.startsWith(label, str, true) ? Integer.valueOf(3) : StringsKt.contains(label, str, true) ? Integer.valueOf(4) : StringsKt.contains(applicationInfo.packageName, str, true) ? Integer.valueOf(5) : null;
        if (rank != null) {
            return new Triple(applicationInfo, label, rank);
        }
        return null;
    }

    /**
     * Supplies the rank as the primary sort key for compareBy.
     */
    public static final Comparable getRank(Triple triple) {
        Intrinsics.checkNotNullParameter(triple, "it");
        return (Comparable) triple.getThird();
    }

    /**
     * Supplies the secondary key. Among apps with equal rank, the shorter label sorts first, so
     * "Camera" beats "Camera Pro".
     */
    public static final Comparable labelLength(Triple triple) {
        Intrinsics.checkNotNullParameter(triple, "it");
        return Integer.valueOf(((String) triple.getSecond()).length());
    }

    @Override
    public void startActivityOnDisplay(Intent intent, int i) {
        try {
            Intrinsics.checkNotNullParameter(intent, "intent");
            ActivityOptions activityOptionsMakeBasic = ActivityOptions.makeBasic();
            // The display id travels in the options bundle handed to the PendingIntent, not in the
            // intent itself.
            activityOptionsMakeBasic.setLaunchDisplayId(i);
            intent.addFlags(268435456);
            intent.addFlags(4096);
            int i2 = Build.VERSION.SDK_INT >= 31 ? 201326592 : 134217728;
            // The intent's hash code is the request code, and the flag value chosen above depends
            // on whether the SDK level is at least 31.
            PendingIntent activity = PendingIntent.getActivity(this.context, intent.hashCode(), intent, i2, activityOptionsMakeBasic.toBundle());
            activity.send();
        } catch (Throwable th) {
            // Any Throwable, including a checked one raised by send(), is rethrown unchanged.
            // sneakyThrow itself throws, so the throw keyword here only satisfies the compiler.
            throw sneakyThrow(th);
        }
    }

    @Override
    public void launchPackageOnDisplay(String str, int i) {
        Intrinsics.checkNotNullParameter(str, "packageName");
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(str);
        // Packages without a launch intent are skipped silently; the caller gets no signal.
        if (launchIntentForPackage == null) {
            return;
        }
        startActivityOnDisplay(launchIntentForPackage, i);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable propagates
        // without being wrapped.
        throw (T) thrown;
    }
}
