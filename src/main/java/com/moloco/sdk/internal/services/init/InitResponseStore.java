package com.moloco.sdk.internal.services.init;

import androidx.annotation.VisibleForTesting;

import com.moloco.sdk.Init;
import com.moloco.sdk.publisher.MediationInfo;

import l4.f_2;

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
            @NotNull f_2 continuation
    );

    /**
     * May return null, so callers must handle having no stored response.
     */
    @Nullable
    Init.SDKInitResponse getResponse();

    /**
     * Exposed for tests; the untyped result may be null.
     */
    @VisibleForTesting
    @Nullable
    Object refreshInit(@NotNull f_2 continuation);
}
