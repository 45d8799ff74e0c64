/*
 * Base for share-card pages: a subclass sets layoutRes, binds its views from a root view and fills
 * them in refresh; toDisplayText maps null to an empty string and passes any other text through.
 */
package clean;

import android.view.View;

/**
 * A page of the share card: its layout, the views it binds from it and the weather it fills in.
 */
public abstract class BasePostTemplate {
    public int layoutRes;

    public abstract void bindViews(View rootView);

    public abstract void refresh();

    /** The date as shown on a card; an unknown date shows nothing. */
    protected String toDisplayText(String text) {
        return text == null ? "" : text;
    }
}
