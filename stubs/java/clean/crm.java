package clean;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the mediation ad SDK's image loader. Ad images come only with ads, and no ad ever
 * fills here, so loading leaves the view as it is; clearing empties it.
 */
public class crm {
    public static void a(Context context, String url, ImageView view) {
    }

    public static void b(Context context, String url, ImageView view) {
    }

    public static void a(Context context, ImageView view) {
        view.setImageDrawable(null);
    }
}
