package clean;

/**
 * Show and hide callbacks, each with a variant that carries a level.
 */
public interface WeatherStatusListener {
    void onShow();
    void onShowAt(int level);
    void onHide();
    void onHideAt(int level);
}
