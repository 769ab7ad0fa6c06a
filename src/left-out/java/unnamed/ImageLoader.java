/*
 * Declares an image loader's operations and a Builder that assembles the default implementation.
 * Builder fields start empty or at defaults, and build fills each unset dependency before passing
 * everything to RealImageLoader. The memory cache, disk cache and HTTP client are wrapped in
 * Kotlin Lazy values, so each is created only on first use.
 */
package unnamed;

import android.content.Context;

public interface ImageLoader {

    public static final class Builder {
        public final Context context;
        public Lazy memoryCacheFactory = null;
        public DefaultRequestOptions defaults = i.b();
        public Lazy diskCacheFactory = null;
        public Lazy callFactory = null;
        public EventListener.Factory eventListenerFactory = null;
        public ComponentRegistry componentRegistry = null;
        public ImageLoaderOptions options = new ImageLoaderOptions(false, false, false, 0, null, 31, null);

        public Builder(Context context) {
            // Keeps only the application context, so a builder made from a short-lived context
            // does not hold on to it; the lazy cache initializers read this field.
            this.context = context.getApplicationContext();
        }

        /**
         * Null fields fall back to defaults here, and each call makes new Lazy wrappers for them,
         * so two loaders built from one builder get separate default memory caches and HTTP
         * clients.
         */
        public final ImageLoader build() {
            Lazy memoryCacheFactory = this.memoryCacheFactory;
            if (memoryCacheFactory == null) {
                memoryCacheFactory = LazyKt.lazy(new MemoryCacheInitializer());
            }
            Lazy diskCacheFactory = this.diskCacheFactory;
            if (diskCacheFactory == null) {
                diskCacheFactory = LazyKt.lazy(new DiskCacheInitializer());
            }
            Lazy callFactory = this.callFactory;
            if (callFactory == null) {
                callFactory = LazyKt.lazy(DefaultOkHttpClientFactory.INSTANCE);
            }
            EventListener.Factory factory = this.eventListenerFactory;
            if (factory == null) {
                factory = EventListener.Factory.NONE;
            }
            ComponentRegistry componentRegistry = this.componentRegistry;
            if (componentRegistry == null) {
                componentRegistry = new ComponentRegistry();
            }
            return new RealImageLoader(this.context, this.defaults, memoryCacheFactory, diskCacheFactory, callFactory, factory, componentRegistry, this.options, null);
        }

        public static final Context getContext(Builder builder) {
            return builder.context;
        }

        /**
         * Inner class, so it captures this Builder and reads its context only when the Lazy is
         * first evaluated.
         */
        public final class MemoryCacheInitializer extends Lambda implements Function0 {
            public MemoryCacheInitializer() {
                super(0);
            }

            @Override
            public final MemoryCache invoke() {
                return new MemoryCache.Builder(Builder.getContext(Builder.this)).build();
            }
        }

        public final class DiskCacheInitializer extends Lambda implements Function0 {
            public DiskCacheInitializer() {
                super(0);
            }

            @Override
            public final DiskCache invoke() {
                return SingletonDiskCache.INSTANCE.get(Builder.getContext(Builder.this));
            }
        }
    }

    MemoryCache getMemoryCache();

    DefaultRequestOptions getDefaults();

    ComponentRegistry getComponents();

    Object execute(ImageRequest imageRequest, Continuation continuation);
    Disposable enqueue(ImageRequest imageRequest);
}
