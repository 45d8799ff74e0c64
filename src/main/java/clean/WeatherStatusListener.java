package clean;

/**
 * Show and hide callbacks, each with a variant that carries a condition code.
 */
public interface WeatherStatusListener {
    void onShow();
    void onShowAt(int code);
    void onHide();
    void onHideAt(int code);
}
