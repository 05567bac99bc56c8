/*
 * load and refreshInit both take a continuation and return the result or suspend through it.
 * getResponse returns the stored Init.SDKInitResponse, or null, without suspending.
 */
package com.moloco.sdk.internal.services.init;

import androidx.annotation.VisibleForTesting;

import com.moloco.sdk.Init;
import com.moloco.sdk.publisher.MediationInfo;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contract for storing and retrieving the remote initialization response.
 */
public interface InitResponseStore {

    @Nullable
    Object load(
            @NotNull String appId,
            @NotNull MediationInfo mediationInfo,
            @NotNull Continuation continuation
    );

    @Nullable
    Init.SDKInitResponse getResponse();

    @VisibleForTesting
    @Nullable
    Object refreshInit(@NotNull Continuation continuation);
}
