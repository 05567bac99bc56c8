/*
 * Declares a provider type extending j_2<k_2> and exposes a shared ProvidersFactory through an
 * interface constant. createProviders passes twelve component objects through h4.w_2.p and wraps
 * the result in m_2. Most components get their dependencies from the a_2 service locator at the
 * moment createProviders runs.
 */
package com.moloco.sdk.internal.services.bidtoken.providers;

import com.moloco.sdk.publisher.privacy.InternalMolocoPrivacySettingsImpl;
import com.moloco.sdk.service_locator.a_2;

import org.jetbrains.annotations.NotNull;

/**
 * Bid token provider; {@link ProvidersFactory} builds the default one.
 */
public interface BidTokenProviders extends j_2<k_2> {
    @NotNull
    ProvidersFactory factory = ProvidersFactory.instance;

    final class ProvidersFactory {
        /**
         * A single shared instance, which the interface's factory constant points to.
         */
        public static final ProvidersFactory instance = new ProvidersFactory();
        /**
         * Creates the composite provider over the individual providers, in order.
         */
        @NotNull
        public final BidTokenProviders createProviders() {
            // Each call builds new component objects and looks up their a_2 dependencies again, so
            // repeated calls do not share provider instances.
            return new m_2(
                h4.w_2.p(
                    new w_2(),
                    new v_2(
                        new com.moloco.sdk.internal.services.bidtoken.t_2(
                            new InternalMolocoPrivacySettingsImpl(
                                a_2.a.a()
                            )
                        )
                    ),
                    new s_2(a_2.h.a.c()),
                    new e_2(a_2.a.a()),
                    new u_2(a_2.i_2.a.b()),
                    new i_2(a_2.e_2.a.j()),
                    new c_2(a_2.h.a.d()),
                    new o_2(
                        a_2.e_2.a.l(),
                        a_2.e_2.a.m()
                    ),
                    new g_2(a_2.e_2.a.i()),
                    new b_2(a_2.e_2.a.g()),
                    new q_2(
                        (v4.a_2) ProvidersFactory::getIlrdTracker
                    ),
                    new y(a_2.a.a(), null, null, 6, null)
                )
            );
        }

        /**
         * Fetches the tracker on each call instead of storing it; q_2 receives this method as a
         * v4.a_2 reference and does not get the tracker itself.
         */
        public static final com.moloco.sdk.internal.ilrd.e_2 getIlrdTracker() {
            return a_2.b_2.a.g().a();
        }
    }
}
