package com.moloco.sdk.internal.bidtoken;

import l4.f_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generates a bid token.
 */
public interface BidTokenGenerator {

    /**
     * The untyped result may be null; callers check and cast it.
     */
    @Nullable
    Object generate(
            @NotNull String publisherId,
            @NotNull f_2 continuation
    );
}
