package com.moloco.sdk.internal.services.usertracker;

import l4.f_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Persists user tracking data.
 */
public interface UserTracker {

    /**
     * User data is passed as a String; all three operations return an untyped, nullable result.
     */
    @Nullable
    Object saveUserData(
            @NotNull String userData,
            @NotNull f_2 continuation
    );

    @Nullable
    Object loadUserData(@NotNull f_2 continuation);

    @Nullable
    Object clearUserData(@NotNull f_2 continuation);
}
