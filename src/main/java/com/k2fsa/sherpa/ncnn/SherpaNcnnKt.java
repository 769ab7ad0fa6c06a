/*
 * Static factory helpers that build decoder and feature extractor config objects by passing their
 * arguments straight to the constructors.
 */
package com.k2fsa.sherpa.ncnn;

public final class SherpaNcnnKt {
    public static final DecoderConfig getDecoderConfig(String method, int numActivePaths) {
        return new DecoderConfig(method, numActivePaths);
    }

    public static final FeatureExtractorConfig getFeatureExtractorConfig(float sampleRate, int featureDim) {
        return new FeatureExtractorConfig(sampleRate, featureDim);
    }
}
