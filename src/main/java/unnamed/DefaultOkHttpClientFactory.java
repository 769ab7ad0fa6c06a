/*
 * Zero-argument Kotlin function whose shared INSTANCE builds a new default OkHttpClient on each
 * invoke; ImageLoader.Builder wraps it in a Lazy.
 */
package unnamed;

import okhttp3.OkHttpClient;

public final class DefaultOkHttpClientFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final DefaultOkHttpClientFactory INSTANCE = new DefaultOkHttpClientFactory();

    public DefaultOkHttpClientFactory() {
        super(0);
    }

    @Override
    public final OkHttpClient invoke() {
        return new OkHttpClient();
    }
}
