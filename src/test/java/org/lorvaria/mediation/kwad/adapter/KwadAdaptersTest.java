/*
 * Loads ads through the two native Kwad adapters, created reflectively by class name, and through
 * KwadInterstitialAd, once with a numeric placement id and once with a non-numeric one. Every
 * listener appends error.a from onFailed, or "loaded" from onLoaded, to one shared list. After
 * idling the main looper, the list must hold exactly six copies of cpz.NETWORK_NO_FILL.cf, so
 * every load ends in the failure callback and none loads or stays silent.
 */
package org.lorvaria.mediation.kwad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import clean.cov;
import clean.cox;
import clean.cpe;
import clean.cpf;
import clean.cpj;
import clean.cpk;
import clean.cpn;
import clean.cpx;
import clean.cpz;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KwadAdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> failures = new ArrayList<>();

    @Test
    public void eachAdapterCreatedByClassNameEndsItsLoadInTheFailureCallback() throws Exception {
        cpk nativeListener = new cpk() {
            public void onLoaded(cpj<?> ad) {
                failures.add("loaded");
            }

            public void onFailed(cpx error, String detail) {
                failures.add(error.a);
            }
        };
        // a placement id that is no number fails too, rather than never ending
        for (String placement : new String[]{"123", "abc"}) {
            for (String name : new String[]{"KwadNativeAd", "KwadDrawNativeVideoAd"}) {
                @SuppressWarnings("unchecked")
                cov<cpn, cpk> adapter = (cov<cpn, cpk>) Class.forName("org.lorvaria.mediation.kwad.adapter." + name).newInstance();
                adapter.init(context);
                assertTrue(adapter.isSupport());
                adapter.loadAd(context, new cpn(placement), nativeListener);
            }
            KwadInterstitialAd interstitial = new KwadInterstitialAd();
            interstitial.init(context);
            interstitial.loadAd(context, new cox(placement), new cpf() {
                public void onLoaded(cpe<?> ad) {
                    failures.add("loaded");
                }

                public void onFailed(cpx error, String detail) {
                    failures.add(error.a);
                }
            });
        }
        // Runs callbacks posted to the main thread before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        String noFill = cpz.NETWORK_NO_FILL.cf;
        assertEquals(List.of(noFill, noFill, noFill, noFill, noFill, noFill), failures);
    }
}
