/*
 * saveUserData takes the data as one String; loadUserData and clearUserData take only a
 * continuation, and all three may suspend before returning.
 */
package com.moloco.sdk.internal.services.usertracker;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Persists user tracking data.
 */
public interface UserTracker {

    @Nullable
    Object saveUserData(
            @NotNull String userData,
            @NotNull Continuation continuation
    );

    @Nullable
    Object loadUserData(@NotNull Continuation continuation);

    @Nullable
    Object clearUserData(@NotNull Continuation continuation);
}
