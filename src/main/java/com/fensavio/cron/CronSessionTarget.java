/*
 * Models where a cron job runs as one of two field-less singleton variants, Main and Isolated,
 * under a serializable abstract base. Each variant lazily caches an ObjectSerializer, which writes
 * an empty structure and decodes straight back to its INSTANCE. The base companion lazily builds a
 * SealedClassSerializer over both variants and picks one by serial name. That builder makes its
 * own ObjectSerializer instances instead of using the variants' cached ones, so each serial name
 * appears in two places and both copies must stay identical.
 */
package com.fensavio.cron;

import androidx.compose.runtime.internal.StabilityInferred;

import java.lang.annotation.Annotation;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SealedClassSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.ObjectSerializer;

/**
 * Cron job session target (serializable sealed class).
 */
@Serializable
@StabilityInferred(parameters = 1)
public abstract class CronSessionTarget {
    public static final int $stable = 0;
    public static final Companion Companion = new Companion(null);

    /** Runs in the main session. */
    @Serializable
    @StabilityInferred(parameters = 1)
    public static final class Main extends com.fensavio.cron.CronSessionTarget {
        public static final int $stable = 0;
        /**
         * Decoding through ObjectSerializer returns this instance, and equals is not overridden,
         * so comparisons rely on object identity.
         */
        public static final com.fensavio.cron.CronSessionTarget.Main INSTANCE = new CronSessionTarget.Main();
        /**
         * PUBLICATION lazy: racing first calls may each build a serializer, but every caller sees
         * the single published one.
         */
        private static final Lazy<KSerializer<Object>> cachedSerializerDelegate =
                LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> createSerializer());

        public Main() {
            super((DefaultConstructorMarker) null);
        }

        private static final KSerializer<Object> createSerializer() {
            // No fields are written or read; the serial name alone identifies the variant, and
            // decoding yields INSTANCE.
            return new ObjectSerializer<>("com.fensavio.cron.CronSessionTarget.Main", INSTANCE, new Annotation[0]);
        }

        public final KSerializer<com.fensavio.cron.CronSessionTarget.Main> serializer() {
            return getCachedSerializer();
        }

        private final KSerializer getCachedSerializer() {
            return (KSerializer) cachedSerializerDelegate.getValue();
        }
    }

    /** Runs in an isolated session. */
    @Serializable
    @StabilityInferred(parameters = 1)
    public static final class Isolated extends com.fensavio.cron.CronSessionTarget {
        public static final int $stable = 0;
        /**
         * The only instance decoding produces; with no override of equals, comparing variants
         * means comparing this reference.
         */
        public static final com.fensavio.cron.CronSessionTarget.Isolated INSTANCE = new CronSessionTarget.Isolated();
        private static final Lazy<KSerializer<Object>> cachedSerializerDelegate =
                LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> createSerializer());

        public Isolated() {
            super((DefaultConstructorMarker) null);
        }

        public static final KSerializer<Object> createSerializer() {
            // Public here, while Main's counterpart is private; either way it is reached through
            // the lazy delegate above.
            return new ObjectSerializer<>("com.fensavio.cron.CronSessionTarget.Isolated", INSTANCE,
                    new Annotation[0]);
        }

        public final KSerializer<com.fensavio.cron.CronSessionTarget.Isolated> serializer() {
            return getCachedSerializer();
        }

        public final KSerializer getCachedSerializer() {
            return (KSerializer) cachedSerializerDelegate.getValue();
        }
    }

    private static final Lazy<KSerializer<Object>> cachedSerializerDelegate =
            LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> createSerializer());

    public CronSessionTarget() {
        super();
    }

    public CronSessionTarget(DefaultConstructorMarker marker) {
        this();
    }

    private static final KSerializer<Object> createSerializer() {
        KClass baseClass = Reflection.getOrCreateKotlinClass(CronSessionTarget.class);
        // Parallel to serializers below: both list Isolated first and Main second, and swapping
        // one array alone would decode each label into the other variant.
        KClass[] subclasses = {
                Reflection.getOrCreateKotlinClass(Isolated.class),
                Reflection.getOrCreateKotlinClass(Main.class)};
        Isolated isolated = Isolated.INSTANCE;
        Annotation[] isolatedAnnotations = new Annotation[0];
        ObjectSerializer<Isolated> isolatedSerializer = new ObjectSerializer<>(
                "com.fensavio.cron.CronSessionTarget.Isolated", isolated, isolatedAnnotations);
        Main main = Main.INSTANCE;
        Annotation[] mainAnnotations = new Annotation[0];
        KSerializer[] serializers = {isolatedSerializer,
                new ObjectSerializer<>("com.fensavio.cron.CronSessionTarget.Main", main, mainAnnotations)};
        Annotation[] annotations = new Annotation[0];
        return new SealedClassSerializer<>("com.fensavio.cron.CronSessionTarget", baseClass, subclasses,
                serializers, annotations);
    }

    public static final Lazy<KSerializer<Object>> getCachedSerializerDelegate() {
        return cachedSerializerDelegate;
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Unchecked cast from the lazy's KSerializer<Object> to the raw type that serializer()
         * then returns as KSerializer<CronSessionTarget>.
         */
        public final KSerializer getCachedSerializer() {
            return (KSerializer) CronSessionTarget.getCachedSerializerDelegate().getValue();
        }

        public final KSerializer<com.fensavio.cron.CronSessionTarget> serializer() {
            return getCachedSerializer();
        }
    }
}
