package clean;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the mediation ad SDK's holder of a native ad's views. */
public class cpo {
    public ViewGroup a;
    public TextView b;
    public TextView c;
    public TextView d;
    public ViewGroup g;
    public ImageView h;

    /** The clickable views: those of the holder that are set. */
    public List<View> a() {
        List<View> views = new ArrayList<>();
        for (View v : new View[]{b, c, d, g, h}) {
            if (v != null) {
                views.add(v);
            }
        }
        return views;
    }
}
