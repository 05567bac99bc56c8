/*
 * Holds a single j_2, fetched once through getIo when the class initializes; the getter returns
 * that same object.
 */
package com.moloco.sdk.internal.bidtoken;

import l4.j_2;

import org.jetbrains.annotations.NotNull;

public final class BidTokenDispatchers {
    @NotNull
    public static final j_2 ioDispatcher = com.moloco.sdk.internal.scheduling.b_2.a().getIo();

    @NotNull
    public static final j_2 getIoDispatcher() {
        return ioDispatcher;
    }
}
