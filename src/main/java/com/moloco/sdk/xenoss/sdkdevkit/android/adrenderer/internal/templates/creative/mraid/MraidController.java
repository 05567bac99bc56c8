/*
 * Callers forward lifecycle and viewability changes, inject JavaScript (which may raise
 * JSONException), reach the O_2 web view and finally remove the controller.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.creative.mraid;

import I4.O_2;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.p_2;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

/** MRAID-specific operations. */
public interface MraidController {
    void onReady();

    void executeJs(@NotNull String jsCode) throws JSONException;

    void onStateChange(boolean isViewable, @NotNull p_2 state);

    void onShow();

    void onHide();

    void onExpand();

    @NotNull
    O_2 getWebView();

    void remove();
}
