/*
 * Same signature as BidTokenGenerator: a publisher id goes in, and the token comes back through
 * the coroutine continuation.
 */
package com.moloco.sdk.internal.ortb;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generates an ORTB bid token.
 */
public interface OrtbBidTokenGenerator {
    @Nullable
    Object generate(
        @NotNull String publisherId,
        @NotNull Continuation continuation
    );
}
