/*
 * A single suspending initialize call takes an app id, optional mediation info and a
 * MetricsRecorder. The interface also exposes a timeout constant and a shared InitDefaults holder.
 */
package com.moloco.sdk.internal.services.init;

import com.moloco.sdk.acm.recorder.MetricsRecorder;
import com.moloco.sdk.publisher.MediationInfo;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Initializes the SDK with the provided application id and optional
 * mediation metadata.
 */
public interface SdkInitializer {

    @Nullable
    Object initialize(
            @NotNull String appId,
            @Nullable MediationInfo mediationInfo,
            @NotNull MetricsRecorder metricsRecorder,
            @NotNull Continuation continuation
    );

    long timeoutMillis = InitDefaults.timeoutMillis;

    @NotNull
    InitDefaults defaults = InitDefaults.instance;

    final class InitDefaults {
        /**
         * 3000 ms, i.e. 3 seconds; the interface's timeoutMillis field takes its value from here.
         */
        public static final long timeoutMillis = 3000L;

        public static final InitDefaults instance = new InitDefaults();
    }
}
