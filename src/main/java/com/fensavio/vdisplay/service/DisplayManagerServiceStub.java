/*
 * Tracks the virtual displays a subclass creates, keyed by display id, and answers the
 * display-manager calls on them. Size lookups read each display's real size, captures copy its
 * current surface into a Bitmap, and removal releases the display. When a caller gives no surface,
 * ensureSurface supplies one from an ImageReader. That reader is kept in a surface-to-reader map
 * and is closed only when setSurface replaces its surface or its display is released. Both maps
 * are concurrent maps that every call below reads or changes.
 */
package com.fensavio.vdisplay.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.view.Surface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.IServiceDisplayManager;
import unnamed.PixelCopyKt;

/**
 * Base of the display services: keeps the VirtualDisplays made by a subclass, keyed by display
 * id, and answers the IServiceDisplayManager calls for them. A display given no surface draws into
 * an ImageReader surface made here, so it can still be captured.
 */
public abstract class DisplayManagerServiceStub extends IServiceDisplayManager.Stub {
    public final Context context;
    /**
     * Filled by subclasses through getDisplays(); every lookup below treats a missing id as an
     * unknown display.
     */
    private final Map<Integer, VirtualDisplay> displays = new ConcurrentHashMap<>();
    private final Map<Surface, ImageReader> readers = new ConcurrentHashMap<>();
    /**
     * Static, so the numbers keep rising across all instances of this class in the process; the
     * first name ends in 1.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    public DisplayManagerServiceStub(Context context) {
        this.context = context;
    }

    public final Map<Integer, VirtualDisplay> getDisplays() {
        return this.displays;
    }

    public final String newDisplayName() {
        return "FensaVio-VD-" + counter.incrementAndGet();
    }

    /**
     * Returns a given surface untouched; otherwise it builds a two-image RGBA reader of the given
     * size and records it under its surface. ImageReader.newInstance rejects a width or height
     * below 1, so a display whose real size reads 0×0 cannot get a reader here.
     */
    public final Surface ensureSurface(int width, int height, Surface surface) {
        if (surface != null) {
            return surface;
        }
        ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        Surface created = reader.getSurface();
        this.readers.put(created, reader);
        return created;
    }

    @Override
    public void removeDisplay(int displayId) {
        // Removing before releasing means a second call for the same id finds nothing and releases
        // nothing.
        VirtualDisplay display = this.displays.remove(displayId);
        if (display != null) {
            release(display);
        }
    }

    @Override
    public Bitmap captureBitmap(int displayId) {
        VirtualDisplay display = this.displays.get(displayId);
        // An unknown id, or a display with no surface, gives null instead of a bitmap.
        if (display == null || display.getSurface() == null) {
            return null;
        }
        try {
            return PixelCopyKt.captureSurface(display.getSurface(), getWidth2(displayId), getHeight2(displayId));
        } catch (InterruptedException e) {
            // An interrupted copy reaches the caller wrapped in an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void releaseAll() {
        for (VirtualDisplay display : this.displays.values()) {
            release(display);
        }
        this.displays.clear();
    }

    @Override
    public boolean hasDisplay(int displayId) {
        return this.displays.containsKey(displayId);
    }

    @Override
    public int getWidth2(int displayId) {
        return size(displayId).x;
    }

    @Override
    public int getHeight2(int displayId) {
        return size(displayId).y;
    }

    @Override
    public void setSurface(int displayId, Surface surface) {
        VirtualDisplay display = this.displays.get(displayId);
        if (display != null) {
            Surface old = display.getSurface();
            Point size = size(displayId);
            display.setSurface(ensureSurface(size.x, size.y, surface));
            // Only a surface made here has a reader in the map, so a caller-supplied old surface
            // stays open; passing the current surface again closes nothing.
            ImageReader reader = old != null && old != display.getSurface() ? this.readers.remove(old) : null;
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * An unknown id yields a 0×0 point.
     */
    private Point size(int displayId) {
        Point point = new Point();
        VirtualDisplay display = this.displays.get(displayId);
        if (display != null) {
            display.getDisplay().getRealSize(point);
        }
        return point;
    }

    private void release(VirtualDisplay display) {
        Surface surface = display.getSurface();
        // The surface is read before release and its reader is closed after, so the display stops
        // drawing into it before the reader goes away.
        display.release();
        ImageReader reader = surface != null ? this.readers.remove(surface) : null;
        if (reader != null) {
            reader.close();
        }
    }
}
