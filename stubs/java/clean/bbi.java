package clean;

import android.app.Activity;

/** Stand-in for the Kuaishou ad SDK's full-screen video ad; called members only. */
public interface bbi {
    boolean a();

    void a(a listener);

    void a(Activity activity, Object config);

    interface a {
        void onAdClicked();

        void onPageDismiss();

        void onSkippedVideo();

        void onVideoPlayEnd();

        void onVideoPlayError(int what, int extra);

        void onVideoPlayStart();
    }
}
