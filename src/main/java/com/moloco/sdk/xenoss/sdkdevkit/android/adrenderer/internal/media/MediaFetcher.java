/*
 * Loads a URL into a target directory and may throw p_2; otherwise it returns or suspends through
 * the continuation.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media;

import java.io.File;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fetches media files.
 */
public interface MediaFetcher {

    @Nullable
    Object loadMedia(
            @NotNull String mediaUrl,
            @NotNull File targetDir,
            @NotNull Continuation continuation
    ) throws p_2;
}
