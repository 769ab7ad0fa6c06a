/*
 * Creates displays through SurfaceControlWrapper and records each one in a map keyed by display
 * id. Every per-display operation first looks the id up in that map. Ids not found there are
 * handed to the DisplayManagerServiceStub superclass, so displays from both sources can be served
 * through one object. createDisplay sets the new display's surface, projection and layer stack
 * inside a single open/close transaction.
 */
package com.fensavio.vdisplay.service;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.Surface;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.PixelCopyKt;
import unnamed.SurfaceControlWrapper;

public final class SurfaceControlService extends DisplayManagerServiceStub {
    /**
     * Maps Integer display id to DisplayContext. Because it is a concurrent map, lookups and
     * removals need no extra locking.
     */
    public final ConcurrentHashMap contexts;

    public SurfaceControlService(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.contexts = new ConcurrentHashMap();
    }

    @Override
    public void removeDisplay(int displayId) {
        DisplayContext displayContext = (DisplayContext) this.contexts.get(Integer.valueOf(displayId));
        if (displayContext == null) {
            // Ids this class did not create are left for the superclass to remove.
            super.removeDisplay(displayId);
        } else {
            // The system display is destroyed before its entry is dropped, so a failing destroy
            // leaves the entry in place.
            SurfaceControlWrapper.destroyDisplay(displayContext.getToken());
            this.contexts.remove(Integer.valueOf(displayId));
        }
    }

    @Override
    public Bitmap captureBitmap(int displayId) {
        DisplayContext displayContext = (DisplayContext) this.contexts.get(Integer.valueOf(displayId));
        if (displayContext == null) {
            return super.captureBitmap(displayId);
        }
        int width = displayContext.getWidth();
        int height = displayContext.getHeight();
        Surface surface = displayContext.getSurface();
        try {
            // The stored surface is whatever the caller passed to createDisplay, possibly null. A
            // display created without a surface is therefore captured through the superclass path.
            return surface == null ? super.captureBitmap(displayId) : PixelCopyKt.captureSurface(surface, width, height);
        } catch (InterruptedException e) {
            // The capture's InterruptedException is wrapped in an unchecked exception, because the
            // overridden method declares none.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int createDisplay(int densityDpi, int width, int height, int layerStack, Surface surface) {
        IBinder token = SurfaceControlWrapper.createDisplay(newDisplayName(), false);
        // The token's hash code serves as the display id.
        int displayId = token.hashCode();
        // The same rectangle is used as source and destination, so the content maps one-to-one
        // onto the width × height area from the origin.
        Rect rect = new Rect(0, 0, width, height);
        SurfaceControlWrapper.openTransaction();
        try {
            SurfaceControlWrapper.setDisplaySurface(token, ensureSurface(width, height, surface));
            SurfaceControlWrapper.setDisplayProjection(token, 0, rect, rect);
            SurfaceControlWrapper.setDisplayLayerStack(token, layerStack);
            Integer key = Integer.valueOf(displayId);
            ConcurrentHashMap map = this.contexts;
            Intrinsics.checkNotNull(token);
            // The record keeps the caller's surface argument, not the result of ensureSurface.
            map.put(key, new DisplayContext(token, width, height, surface));
            return displayId;
        } finally {
            // Closing in finally ensures that a failed setter still ends the transaction.
            SurfaceControlWrapper.closeTransaction();
        }
    }

    @Override
    public void releaseAll() {
        for (Object displayContext : this.contexts.values()) {
            Intrinsics.checkNotNullExpressionValue(displayContext, "next(...)");
            SurfaceControlWrapper.destroyDisplay(((DisplayContext) displayContext).getToken());
            // Removing through the values view while iterating is allowed, because
            // ConcurrentHashMap iterators are weakly consistent and never throw
            // ConcurrentModificationException.
            this.contexts.values().remove(displayContext);
        }
        // Runs after the local displays are destroyed, so the superclass then releases its own
        // displays.
        super.releaseAll();
    }

    @Override
    public boolean hasDisplay(int i) {
        // Reports true for ids known to either this map or the superclass.
        return this.contexts.get(Integer.valueOf(i)) != null || super.hasDisplay(i);
    }

    @Override
    public int getHeight2(int i) {
        DisplayContext displayContext = (DisplayContext) this.contexts.get(Integer.valueOf(i));
        return displayContext != null ? displayContext.getHeight() : super.getHeight2(i);
    }

    @Override
    public void setSurface(int i, Surface surface) {
        DisplayContext displayContext = (DisplayContext) this.contexts.get(Integer.valueOf(i));
        if (displayContext == null) {
            super.setSurface(i, surface);
        } else {
            // The recorded width and height size the new surface. The DisplayContext is not
            // updated, so captureBitmap still sees the original surface.
            Surface ensuredSurface = ensureSurface(displayContext.getWidth(), displayContext.getHeight(), surface);
            SurfaceControlWrapper.setDisplaySurface(displayContext.getToken(), ensuredSurface);
        }
    }

    @Override
    public int getWidth2(int i) {
        DisplayContext displayContext = (DisplayContext) this.contexts.get(Integer.valueOf(i));
        return displayContext != null ? displayContext.getWidth() : super.getWidth2(i);
    }

    /**
     * Immutable record of one SurfaceControl display: its token, its size and the surface it was
     * created with. equals and hashCode cover all four fields.
     */
    public static final class DisplayContext {
        public final IBinder token;
        public final int width;
        public final int height;
        public final Surface surface;

        public DisplayContext(IBinder iBinder, int i, int i2, Surface surface) {
            Intrinsics.checkNotNullParameter(iBinder, "token");
            this.token = iBinder;
            this.width = i;
            this.height = i2;
            this.surface = surface;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof DisplayContext)) {
                return false;
            }
            DisplayContext displayContext = (DisplayContext) obj;
            return Intrinsics.areEqual(this.token, displayContext.token) && this.width == displayContext.width && this.height == displayContext.height && Intrinsics.areEqual(this.surface, displayContext.surface);
        }

        public final int getHeight() {
            return this.height;
        }

        public final Surface getSurface() {
            return this.surface;
        }

        public final IBinder getToken() {
            return this.token;
        }

        public final int getWidth() {
            return this.width;
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier combination of the fields; a null surface adds 0.
            int hash = ((((this.token.hashCode() * 31) + Integer.hashCode(this.width)) * 31) + Integer.hashCode(this.height)) * 31;
            Surface surface = this.surface;
            return hash + (surface == null ? 0 : surface.hashCode());
        }

        @Override
        public String toString() {
            IBinder iBinder = this.token;
            int i = this.width;
            int i2 = this.height;
            Surface surface = this.surface;
            return "DisplayContext(token=" + iBinder + ", width=" + i + ", height=" + i2 + ", surface=" + surface + ")";
        }
    }
}
