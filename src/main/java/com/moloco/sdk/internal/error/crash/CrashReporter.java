/*
 * A single coroutine-style call: it returns its result or suspends and resumes through the
 * continuation.
 */
package com.moloco.sdk.internal.error.crash;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for crash reporting.
 */
public interface CrashReporter {

    @Nullable
    Object report(@NotNull Continuation continuation);
}
