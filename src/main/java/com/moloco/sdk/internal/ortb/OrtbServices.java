/*
 * generatorLazy is built from createGenerator, and both getters return its getValue() cast to
 * OrtbBidTokenGenerator. createGenerator makes a new c_2 from q_2.b() each time it runs.
 */
package com.moloco.sdk.internal.ortb;

import com.moloco.sdk.internal.q_2;

import g4.l_2;
import g4.m_2;

import org.jetbrains.annotations.NotNull;

/**
 * Central access point for obtaining the default ORTB bid token generator.
 */
public final class OrtbServices {
    @NotNull
    public static final l_2 generatorLazy = m_2.b(OrtbServices::createGenerator);

    @NotNull
    public static final OrtbBidTokenGenerator getOrtbBidTokenGenerator() {
        return getGenerator();
    }

    public static final c_2 createGenerator() {
        return new c_2(q_2.b());
    }

    public static final OrtbBidTokenGenerator getGenerator() {
        return (OrtbBidTokenGenerator) generatorLazy.getValue();
    }
}
