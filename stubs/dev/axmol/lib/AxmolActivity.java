/*
 * Each onCreate makes the newest activity the shared context and the engine activity.
 */
package dev.axmol.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Axmol engine's activity (the host, not rebuilt here): it keeps the created
 * activity as the context that the engine hands out, and no more.
 */
public class AxmolActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        AxmolEngine.init(this);
    }
}
