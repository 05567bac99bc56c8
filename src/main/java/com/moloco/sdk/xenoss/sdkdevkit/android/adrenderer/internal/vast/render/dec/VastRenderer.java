/*
 * Combines the e_2 and k_2 contracts with access to an h player and a release call.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec;

import I4.h;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.k_2;

import org.jetbrains.annotations.NotNull;

/**
 * Renders VAST content.
 */
public interface VastRenderer extends e_2, k_2 {
    @NotNull
    h getPlayer();

    void release();
}
