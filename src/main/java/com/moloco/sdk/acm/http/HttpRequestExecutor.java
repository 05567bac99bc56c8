/*
 * Runs one request of type d_2 together with an l_2 block; the result comes back through the
 * Kotlin coroutine continuation.
 */
package com.moloco.sdk.acm.http;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import v4.l_2;

import kotlin.coroutines.Continuation;

/**
 * Abstraction for executing HTTP requests.
 */
public interface HttpRequestExecutor {

    @Nullable
    Object execute(
            @NotNull d_2 request,
            @NotNull l_2 block,
            @NotNull Continuation continuation
    );
}
