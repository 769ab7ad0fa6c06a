package com.fensavio.vdisplay.service;

/**
 * Display service of the system's own display stack (libandroid_servers), reachable only when
 * that library loads in the service process.
 */
public final class VirtualDisplayService {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Boolean available;

        public final synchronized boolean isServersLibraryAvailable() {
            if (this.available == null) {
                boolean loaded;
                try {
                    System.loadLibrary("android_servers");
                    loaded = true;
                } catch (Throwable t) {
                    loaded = false;
                }
                this.available = loaded;
            }
            return this.available;
        }
    }
}
