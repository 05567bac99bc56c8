package com.moloco.sdk.internal.services.init;

import l4.f_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface InitWaiter {

    @Nullable
    Object awaitDelay(long millis, @NotNull f_2 continuation);

    /**
     * Unlike awaitDelay, this also takes a block to run; the result may be null.
     */
    @Nullable
    Object retryWithDelay(
            @NotNull j_2 block, long millis,
            @NotNull f_2 continuation
    );
}
