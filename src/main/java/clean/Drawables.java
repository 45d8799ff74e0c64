/*
 * Turns a drawable resource into a single-colour version.
 */
package clean;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class Drawables {
    /**
     * A copy of the drawable painted in one colour, so the shared resource is left as it is.
     */
    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        Drawable drawable = context.getResources().getDrawable(resId).mutate();
        // SRC_IN keeps the drawable's alpha shape and fills it with the given colour.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
