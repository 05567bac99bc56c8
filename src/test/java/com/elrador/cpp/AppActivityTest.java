/*
 * Starts AppActivity under Robolectric and checks two things. The Axmol stubs must hand out that
 * activity as their context and engine activity, and creating LNM must add exactly one observer to
 * the process lifecycle.
 */
package com.elrador.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.elrador.axmolutils.LNM;

import dev.axmol.lib.AxmolActivity;
import dev.axmol.lib.AxmolEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The program's start: AppActivity under Robolectric, the Android host. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startsAndRegistersTheLifecycleObserver() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertSame(activity, AxmolActivity.getContext());
        assertSame(activity, AxmolEngine.getActivity());
        LNM.getInstance();
        // The count is exactly one, so this expects LNM's creation to add one observer and nothing
        // else in the run to add another.
        assertEquals(1, ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount());
    }
}
