/*
 * Records every id and permission answer in static lists instead of running native code, so tests
 * must clear the lists first.
 */
package com.elrador.axmolutils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native (C++) code behind LNM's native methods, a Robolectric shadow
 * (listed in robolectric.properties): it records each call, so a run can see what reached the game.
 */
@Implements(LNM.class)
public class ShadowLNM {
    /** Ids passed to cWSN: notifications shown in the game. */
    public static final List<Integer> shownInGame = new ArrayList<>();
    /** Ids passed to cDCN: tapped notifications. */
    public static final List<Integer> tapped = new ArrayList<>();
    /** Answers passed to cDRP: the notification permission. */
    public static final List<Boolean> permissionAnswers = new ArrayList<>();

    @Implementation
    protected void cWSN(int notificationId) {
        shownInGame.add(notificationId);
    }

    @Implementation
    protected void cDCN(int notificationId) {
        tapped.add(notificationId);
    }

    @Implementation
    protected static void cDRP(boolean granted) {
        permissionAnswers.add(granted);
    }
}
