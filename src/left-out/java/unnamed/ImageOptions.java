/*
 * Holds fifteen fixed values for an image request: bitmap config, color space, scale, precision,
 * three decoding flags, a disk cache key, headers, tags, parameters and three cache policies. The
 * constructor sets every field once, and callers read them through the public fields or the
 * matching getters. To change some values, copyWith$default first takes each value whose mask bit
 * is set from an existing instance, then copyWith builds a new object from the full argument list.
 * equals and hashCode visit the fields in the same order.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;

import okhttp3.Headers;

/**
 * Immutable option set. Changes go through copyWith, which builds a new instance that shares every
 * field value with the source.
 */
public final class ImageOptions {

    public final Context context;
    public final Bitmap.Config config;
    public final ColorSpace colorSpace;
    public final uq1 scale;
    public final zg1 precision;
    public final boolean allowRgb565;
    public final boolean premultipliedAlpha;
    public final boolean allowHardware;
    public final String diskCacheKey;
    public final Headers headers;
    public final Tags tags;
    public final Parameters parameters;
    public final CachePolicy memoryCachePolicy;
    public final CachePolicy diskCachePolicy;
    public final CachePolicy networkCachePolicy;

    /**
     * Stores each argument as given, with no checks and no copies, so a null reference is accepted
     * here even though hashCode later needs most fields non-null.
     */
    public ImageOptions(Context context, Bitmap.Config config, ColorSpace colorSpace, uq1 scale, zg1 precision, boolean allowRgb565, boolean premultipliedAlpha, boolean allowHardware, String diskCacheKey, Headers headers, Tags tags, Parameters parameters, CachePolicy memoryCachePolicy, CachePolicy diskCachePolicy, CachePolicy networkCachePolicy) {
        this.context = context;
        this.config = config;
        this.colorSpace = colorSpace;
        this.scale = scale;
        this.precision = precision;
        this.allowRgb565 = allowRgb565;
        this.premultipliedAlpha = premultipliedAlpha;
        this.allowHardware = allowHardware;
        this.diskCacheKey = diskCacheKey;
        this.headers = headers;
        this.tags = tags;
        this.parameters = parameters;
        this.memoryCachePolicy = memoryCachePolicy;
        this.diskCachePolicy = diskCachePolicy;
        this.networkCachePolicy = networkCachePolicy;
    }

    /**
     * Each set mask bit keeps the current value of one parameter. The bits follow parameter order,
     * from 1 for context up to 16384 for networkCachePolicy. For example, mask 32766 (all fifteen
     * bits except 1) replaces only context and keeps the rest.
     */
    public static ImageOptions copyWith$default(ImageOptions options, Context context, Bitmap.Config config, ColorSpace colorSpace, uq1 scale, zg1 precision, boolean allowRgb565, boolean premultipliedAlpha, boolean allowHardware, String diskCacheKey, Headers headers, Tags tags, Parameters parameters, CachePolicy memoryCachePolicy, CachePolicy diskCachePolicy, CachePolicy networkCachePolicy, int mask, Object marker) {
        // Worked example: mask 3 sets bits 1 and 2, so context and config come from options, while
        // the other thirteen values are taken from the caller's arguments.
        if ((mask & 1) != 0) {
            context = options.context;
        }

        if ((mask & 2) != 0) {
            config = options.config;
        }

        if ((mask & 4) != 0) {
            colorSpace = options.colorSpace;
        }

        if ((mask & 8) != 0) {
            scale = options.scale;
        }

        if ((mask & 16) != 0) {
            precision = options.precision;
        }

        // For the three boolean parameters the mask bit is the only way to ask for the current
        // value, because a primitive argument cannot be left null.
        if ((mask & 32) != 0) {
            allowRgb565 = options.allowRgb565;
        }

        if ((mask & 64) != 0) {
            premultipliedAlpha = options.premultipliedAlpha;
        }

        if ((mask & 128) != 0) {
            allowHardware = options.allowHardware;
        }

        // A clear bit takes the caller's argument exactly, null included, so passing null with bit
        // 256 clear drops the disk cache key from the copy.
        if ((mask & 256) != 0) {
            diskCacheKey = options.diskCacheKey;
        }

        if ((mask & 512) != 0) {
            headers = options.headers;
        }

        if ((mask & 1024) != 0) {
            tags = options.tags;
        }

        if ((mask & 2048) != 0) {
            parameters = options.parameters;
        }

        if ((mask & 4096) != 0) {
            memoryCachePolicy = options.memoryCachePolicy;
        }

        if ((mask & 8192) != 0) {
            diskCachePolicy = options.diskCachePolicy;
        }

        // 16384 is bit 14, the last of the fifteen. Mask 32767 sets all of them and gives a copy
        // equal to options.
        if ((mask & 16384) != 0) {
            networkCachePolicy = options.networkCachePolicy;
        }

        // Every parameter is resolved by this point, either supplied by the caller or kept from
        // options.
        return options.copyWith(context, config, colorSpace, scale, precision, allowRgb565, premultipliedAlpha, allowHardware, diskCacheKey, headers, tags, parameters, memoryCachePolicy, diskCachePolicy, networkCachePolicy);
    }

    /**
     * Applies no defaults: every argument goes into the new instance as passed, so a caller that
     * wants to keep fields must pass their current values or go through copyWith$default.
     */
    public final ImageOptions copyWith(Context context, Bitmap.Config config, ColorSpace colorSpace, uq1 scale, zg1 precision, boolean allowRgb565, boolean premultipliedAlpha, boolean allowHardware, String diskCacheKey, Headers headers, Tags tags, Parameters parameters, CachePolicy memoryCachePolicy, CachePolicy diskCachePolicy, CachePolicy networkCachePolicy) {
        return new ImageOptions(context, config, colorSpace, scale, precision, allowRgb565, premultipliedAlpha, allowHardware, diskCacheKey, headers, tags, parameters, memoryCachePolicy, diskCachePolicy, networkCachePolicy);
    }

    public final boolean isAllowRgb565() {
        return this.allowRgb565;
    }

    public final boolean isPremultipliedAlpha() {
        return this.premultipliedAlpha;
    }

    public final ColorSpace getColorSpace() {
        return this.colorSpace;
    }

    /**
     * config, precision and the three cache policies are compared by reference, and the other
     * fields use null-safe equality. The field order matches hashCode.
     */
    public boolean equals(Object other) {
        // The identity check returns at once, without comparing fields, when an instance is
        // compared with itself.
        if (this == other) {
            return true;
        } else if (!(other instanceof ImageOptions)) {
            return false;
        } else {
            ImageOptions options = (ImageOptions) other;
            // Checks stop at the first field that differs, in the same field order that hashCode
            // folds.
            if (!Intrinsics.areEqual(this.context, options.context)) {
                return false;
            } else if (this.config != options.config) {
                return false;
            } else if (!Intrinsics.areEqual(this.colorSpace, options.colorSpace)) {
                return false;
            } else if (!Intrinsics.areEqual(this.scale, options.scale)) {
                return false;
            } else if (this.precision != options.precision) {
                return false;
            } else if (this.allowRgb565 != options.allowRgb565) {
                return false;
            } else if (this.premultipliedAlpha != options.premultipliedAlpha) {
                return false;
            } else if (this.allowHardware != options.allowHardware) {
                return false;
            } else if (!Intrinsics.areEqual(this.diskCacheKey, options.diskCacheKey)) {
                return false;
            } else if (!Intrinsics.areEqual(this.headers, options.headers)) {
                return false;
            } else if (!Intrinsics.areEqual(this.tags, options.tags)) {
                return false;
            } else if (!Intrinsics.areEqual(this.parameters, options.parameters)) {
                return false;
            } else if (this.memoryCachePolicy != options.memoryCachePolicy) {
                return false;
            } else if (this.diskCachePolicy != options.diskCachePolicy) {
                return false;
            } else {
                // Reached only when the previous fourteen fields all match, so the last comparison
                // decides the result.
                return this.networkCachePolicy == options.networkCachePolicy;
            }
        }
    }

    /**
     * The getters return the public fields unchanged, so reading a value through either path gives
     * the same result.
     */
    public final Bitmap.Config getConfig() {
        return this.config;
    }

    public final Context getContext() {
        return this.context;
    }

    public final String getDiskCacheKey() {
        return this.diskCacheKey;
    }

    /**
     * Only colorSpace and diskCacheKey are treated as nullable here, hashing to 0. Every other
     * reference field is dereferenced directly, so it must be non-null for hashCode to succeed.
     */
    public int hashCode() {
        // context is dereferenced first, so a null context throws a NullPointerException before
        // any other field is read.
        int result = this.context.hashCode();
        int configHash = this.config.hashCode();
        ColorSpace colorSpace = this.colorSpace;
        // Using 0 for a missing color space lets two instances whose color spaces are both null
        // produce the same hash, matching equals, which treats them as equal.
        int colorSpaceHash = 0;
        if (colorSpace != null) {
            colorSpaceHash = colorSpace.hashCode();
        }

        // Boolean.hashCode gives 1231 for true and 1237 for false.
        result = ((((result * 31 + configHash) * 31 + colorSpaceHash) * 31 + this.scale.hashCode()) * 31 + this.precision.hashCode()) * 31 + Boolean.hashCode(this.allowRgb565);
        // Each flag folds in with one more multiply by 31. Worked example: if result is 1 and
        // premultipliedAlpha is true, the new result is 1 * 31 + 1231 = 1262. Overflow wraps
        // silently in int arithmetic, which does no harm to a hash.
        result = result * 31 + Boolean.hashCode(this.premultipliedAlpha);
        result = result * 31 + Boolean.hashCode(this.allowHardware);
        // An absent disk cache key contributes 0, in the same way as a missing color space.
        int diskCacheKeyHash = 0;
        String diskCacheKey = this.diskCacheKey;
        if (diskCacheKey != null) {
            diskCacheKeyHash = diskCacheKey.hashCode();
        }

        // Folds the last six fields in equals order. headers, tags, parameters and the three
        // policies are dereferenced with no null check, so any of them being null throws here.
        return ((((((result * 31 + diskCacheKeyHash) * 31 + this.headers.hashCode()) * 31 + this.tags.hashCode()) * 31 + this.parameters.hashCode()) * 31 + this.memoryCachePolicy.hashCode()) * 31 + this.diskCachePolicy.hashCode()) * 31 + this.networkCachePolicy.hashCode();
    }

    public final CachePolicy getDiskCachePolicy() {
        return this.diskCachePolicy;
    }

    public final Headers getHeaders() {
        return this.headers;
    }

    public final CachePolicy getNetworkCachePolicy() {
        return this.networkCachePolicy;
    }

    public final boolean isAllowHardware() {
        return this.allowHardware;
    }

    public final zg1 getPrecision() {
        return this.precision;
    }

    public final uq1 getScale() {
        return this.scale;
    }

    public final Tags getTags() {
        return this.tags;
    }

}
