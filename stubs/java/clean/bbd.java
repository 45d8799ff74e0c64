package clean;

import java.util.List;

/** Stand-in for the Kuaishou ad SDK's load listeners (draw, full-screen video, native). */
public class bbd {
    public interface a {
        void onError(int code, String message);

        void onDrawAdLoad(List<bbf> ads);
    }

    public interface c {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(List<bbi> ads);
    }

    public interface d {
        void onError(int code, String message);

        void onNativeAdLoad(List<bbj> ads);
    }
}
