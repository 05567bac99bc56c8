/*
 * Both calls take a millisecond duration and a continuation; retryWithDelay also takes a j_2
 * block, and either call may suspend before returning.
 */
package com.moloco.sdk.internal.services.init;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface InitWaiter {

    @Nullable
    Object awaitDelay(long millis, @NotNull Continuation continuation);

    @Nullable
    Object retryWithDelay(
            @NotNull j_2 block, long millis,
            @NotNull Continuation continuation
    );
}
