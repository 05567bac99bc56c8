/*
 * Contract for fetching media into a target directory. downloadMedia writes a URL to a named file
 * there with an optional a_2 listener and may suspend. isDownloaded and deleteMedia answer
 * synchronously for that directory. The nested helper fills in the default listener argument.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.a_2;

import java.io.File;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Downloads media files.
 */
public interface MediaDownloader {
    @Nullable
    Object downloadMedia(
            @NotNull String mediaUrl,
            @NotNull File targetDir,
            @NotNull String fileName,
            @Nullable a_2 streamListener,
            @NotNull Continuation continuation
    );

    boolean isDownloaded(@NotNull File targetDir);

    boolean deleteMedia(@NotNull File targetDir);

    final class MediaDownloaderDefaults {
        public static Object downloadMediaDefaults(MediaDownloader downloader, String url, File file, String fileName, a_2 streamListener, Continuation continuation, int defaultsMask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: downloadMedia");
            }
            // Bit value 8 of defaultsMask marks the listener as defaulted: a mask of 8 passes
            // null, and a mask of 0 passes streamListener through. A non-null marker throws before
            // any download starts.
            return downloader.downloadMedia(url, file, fileName, (defaultsMask & 8) != 0 ? null : streamListener, continuation);
        }
    }
}
