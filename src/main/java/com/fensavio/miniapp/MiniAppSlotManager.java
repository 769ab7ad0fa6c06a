/*
 * Maps mini-app ids onto a fixed set of activity slots and starts the slot's activity for an app.
 * The slot count is the number of classes from MiniAppActivity.Companion.getSlotActivityClasses().
 * Three static maps record slot to app, app to slot and app to last-use time, and recordSlot and
 * freeSlot each update all three. launchApp tries the app's current slot, then the lowest free
 * slot, and finally evicts the least recently used app.
 */
package com.fensavio.miniapp;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;

public final class MiniAppSlotManager {

    public static final MiniAppSlotManager INSTANCE = new MiniAppSlotManager();

    /**
     * Together with slotByAppId it forms a two-way mapping that recordSlot and freeSlot keep as
     * inverses.
     */
    public static final Map<Integer, String> slotToAppId;

    public static final Map<String, Integer> slotByAppId;

    /**
     * Millisecond timestamps; they are set on assignment and refreshed on reuse, and eviction
     * picks the smallest.
     */
    public static final Map<String, Long> lastUsedByAppId;

    public static final int $stable;

    static {
        slotToAppId = new LinkedHashMap<>();
        slotByAppId = new LinkedHashMap<>();
        lastUsedByAppId = new LinkedHashMap<>();
        $stable = 8;
    }

    /**
     * launchApp calls this only for a slot it has just found free or just freed.
     */
    public final void recordSlot(int slotIndex, String appId) {
        slotToAppId.put(Integer.valueOf(slotIndex), appId);
        slotByAppId.put(appId, Integer.valueOf(slotIndex));
        lastUsedByAppId.put(appId, Long.valueOf(System.currentTimeMillis()));
    }

    /**
     * Returns the lowest unused index below the slot count. Example: with three slots and slots 0
     * and 2 taken, it returns 1. It returns null when every slot is taken.
     */
    public final Integer findFreeSlot() {
        int maxSlots = getSlotCount();
        for (int i = 0; i < maxSlots; i++) {
            if (!slotToAppId.containsKey(Integer.valueOf(i))) {
                return Integer.valueOf(i);
            }
        }
        return null;
    }

    // Falls back to the first occupied slot's app when no usage times are recorded.
    public final String findLeastRecentlyUsedAppId() {
        // Linear scan for the smallest timestamp. The strict comparison keeps the earlier entry on
        // ties, so with a=100, b=50, c=50 in insertion order the result is b.
        Object oldest;
        Iterator<Map.Entry<String, Long>> iterator = lastUsedByAppId.entrySet().iterator();
        if (!iterator.hasNext()) {
            oldest = null;
        } else {
            oldest = iterator.next();
            if (iterator.hasNext()) {
                long oldestTime = ((Number) ((Map.Entry) oldest).getValue()).longValue();
                do {
                    Object candidate = iterator.next();
                    long candidateTime = ((Number) ((Map.Entry) candidate).getValue()).longValue();
                    if (oldestTime > candidateTime) {
                        oldest = candidate;
                        oldestTime = candidateTime;
                    }
                } while (iterator.hasNext());
            }
        }
        Map.Entry entry = (Map.Entry) oldest;
        String appId = entry != null ? (String) entry.getKey() : null;
        return appId == null ? (String) CollectionsKt.firstOrNull(slotToAppId.values()) : appId;
    }

    public final int getSlotCount() {
        // Slot index i is launched with the i-th class of this list.
        return MiniAppActivity.Companion.getSlotActivityClasses().size();
    }

    public final void launchApp(Activity context, String appId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appId, "appId");
        Integer existingSlot = slotByAppId.get(appId);
        if (existingSlot != null) {
            int slotIndex = existingSlot.intValue();
            Log.d("MiniAppSlotManager", "Reusing slot " + slotIndex + " for app " + appId);
            // Refreshing the timestamp keeps a just-reused app from being the next eviction
            // choice.
            lastUsedByAppId.put(appId, Long.valueOf(System.currentTimeMillis()));
            // FLAG_ACTIVITY_SINGLE_TOP
            Intent intent = new Intent(context, (Class<?>) MiniAppActivity.Companion.getSlotActivityClasses().get(slotIndex)).putExtra("app_id", appId).addFlags(536870912);
            context.startActivity(intent);
            return;
        }
        Integer freeIndex = findFreeSlot();
        if (freeIndex != null) {
            int freeSlotIndex = freeIndex.intValue();
            recordSlot(freeSlotIndex, appId);
            // FLAG_ACTIVITY_NEW_TASK
            Intent intent = new Intent(context, (Class<?>) MiniAppActivity.Companion.getSlotActivityClasses().get(freeSlotIndex)).putExtra("app_id", appId).addFlags(268435456);
            context.startActivity(intent);
            Log.d("MiniAppSlotManager", "Assigned slot " + freeSlotIndex + " to app " + appId);
            return;
        }
        // Reached only when every slot is occupied. With zero slot classes, no free slot and no
        // recorded app exist, so the lookup yields null and checkNotNull throws.
        String lruAppId = findLeastRecentlyUsedAppId();
        Integer lruSlot = slotByAppId.get(lruAppId);
        Intrinsics.checkNotNull(lruSlot);
        int slotToEvict = lruSlot.intValue();
        Log.w("MiniAppSlotManager", "All slots full, evicting app " + lruAppId + " from slot " + slotToEvict);
        // Freeing first drops the evicted app from all three maps before the slot is recorded for
        // the new app.
        freeSlot(slotToEvict);
        recordSlot(slotToEvict, appId);
        Intent intent = new Intent(context, (Class<?>) MiniAppActivity.Companion.getSlotActivityClasses().get(slotToEvict)).putExtra("app_id", appId).addFlags(268435456);
        context.startActivity(intent);
        Log.d("MiniAppSlotManager", "Reassigned slot " + slotToEvict + " to app " + appId + " (evicted " + lruAppId + ")");
    }

    /**
     * An appId with no slot is ignored.
     */
    public final void releaseAppSlot(String appId) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        Integer existingSlot = slotByAppId.get(appId);
        if (existingSlot != null) {
            int slot = existingSlot.intValue();
            INSTANCE.freeSlot(slot);
            Log.d("MiniAppSlotManager", "Released slot " + slot + " for app " + appId);
        }
    }

    /**
     * Removes by slot, then uses the removed id to clean the other two maps; an empty slot changes
     * nothing.
     */
    public final void freeSlot(int slot) {
        String appId = slotToAppId.remove(Integer.valueOf(slot));
        if (appId != null) {
            slotByAppId.remove(appId);
            lastUsedByAppId.remove(appId);
        }
    }
}
