package clean;

import android.content.Context;
import android.view.View;

/** Stand-in for the Kuaishou ad SDK's draw video ad; called members only. */
public interface bbf {
    void a(a listener);

    View a(Context context);

    interface a {
        void onAdClicked();

        void onAdShow();
    }
}
