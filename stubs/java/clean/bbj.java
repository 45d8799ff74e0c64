package clean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the Kuaishou ad SDK's native ad; called members only: a() description,
 * c() icon url, d() title, f() action text, g() material type, h() interaction type.
 */
public interface bbj {
    String a();

    List<bci> b();

    String c();

    String d();

    bci e();

    String f();

    int g();

    int h();

    void a(bch listener);

    void a(ViewGroup container, List<View> clickViews, a listener);

    View a(Context context, boolean autoPlay);

    interface a {
        void onAdClicked(View view, bbj ad);

        void onAdShow(bbj ad);
    }
}
