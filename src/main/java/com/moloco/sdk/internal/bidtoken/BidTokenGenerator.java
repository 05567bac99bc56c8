/*
 * Takes a publisher id and returns the token, or suspends and resumes later through the Kotlin
 * continuation.
 */
package com.moloco.sdk.internal.bidtoken;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generates a bid token.
 */
public interface BidTokenGenerator {

    @Nullable
    Object generate(
            @NotNull String publisherId,
            @NotNull Continuation continuation
    );
}
