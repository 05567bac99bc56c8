package com.moloco.sdk.internal.services.usertracker;

import l4.f_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Source of user tracking data.
 */
public interface UserDataSource {

    /**
     * The untyped result may be null; callers check and cast it.
     */
    @Nullable
    Object fetchUserData(@NotNull f_2 continuation);

    @Nullable
    Object resetUserData(@NotNull f_2 continuation);
}
