/*
 * Activity-result contract for asking for several permissions at once. createIntent packs the
 * names into a request intent, getSynchronousResult can answer without launching anything, and
 * parseResult turns the returned intent into a map from name to granted flag. The Object overloads
 * cast their input to String[] and forward to the typed methods.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RequestMultiplePermissions extends ActivityResultContract {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Intent createRequestIntent(String[] input) {
            Intrinsics.checkNotNullParameter(input, "input");
            // The names travel under the PERMISSIONS extra, which parseResult reads back from the
            // returned intent.
            Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            Intrinsics.checkNotNullExpressionValue(putExtra, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
            return putExtra;
        }
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        return createIntent(context, (String[]) input);
    }

    @Override
    public SynchronousResult getSynchronousResult(Context context, Object input) {
        return checkPermissions(context, (String[]) input);
    }

    @Override
    public Map parseResult(int resultCode, Intent intent) {
        // A non-OK result code, a null intent or either extra missing all yield an empty map
        // rather than an error.
        if (resultCode != Activity.RESULT_OK) {
            return EmptyMap.empty();
        }
        if (intent == null) {
            return EmptyMap.empty();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra == null || stringArrayExtra == null) {
            return EmptyMap.empty();
        }
        Collection arrayList = new ArrayList(intArrayExtra.length);
        for (int grantResult : intArrayExtra) {
            // A grant result of 0 counts as granted, so results {0, -1} become the list {true,
            // false}.
            arrayList.add(grantResult == 0);
        }
        // Each name is paired by position with a flag from the list above, and the pairs are
        // collected into the returned map.
        return EmptyMap.toMap(CollectionsKt.zip(la.K(stringArrayExtra), arrayList));

    }

    public Intent createIntent(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return Companion.createRequestIntent(input);
    }

    public SynchronousResult checkPermissions(Context context, String[] input) {
        SynchronousResult synchronousResult;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // An empty request is answered at once with an empty map.
        if (input.length == 0) {
            return new SynchronousResult(EmptyMap.empty());
        }
        int length = input.length;
        int i = 0;
        while (i < length) {
            // If ym.a returns non-zero for any entry, null is returned, meaning there is no
            // synchronous result and the caller must launch the intent.
            if (ym.a(context, input[i]) != 0) {
                synchronousResult = null;
                return synchronousResult;
            }
            i++;
        }
        int mapCapacity = wa1.d(MapUtils.mapCapacity(input.length), 16);
        LinkedHashMap linkedHashMap = new LinkedHashMap(mapCapacity);
        // Reached only when every entry passed, so each name maps to true. LinkedHashMap keeps the
        // input order, and a repeated name keeps one entry.
        for (String str : input) {
            Pair pair = PairKt.to(str, true);
            linkedHashMap.put(pair.c(), pair.d());
        }
        synchronousResult = new SynchronousResult(linkedHashMap);
        return synchronousResult;
    }
}
