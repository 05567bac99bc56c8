/*
 * Two continuation-based calls, fetchUserData and resetUserData, each returning its result or
 * suspending.
 */
package com.moloco.sdk.internal.services.usertracker;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Source of user tracking data.
 */
public interface UserDataSource {

    @Nullable
    Object fetchUserData(@NotNull Continuation continuation);

    @Nullable
    Object resetUserData(@NotNull Continuation continuation);
}
