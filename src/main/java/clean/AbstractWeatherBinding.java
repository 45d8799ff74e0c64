/*
 * Holds final references to the views of a weather detail layout: the temperature with two unit
 * images, the condition code, location, date, an exit button, and a stub for a native ad view. A
 * subclass resolves these views and passes them in the constructor's fixed order.
 */
package clean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

public abstract class AbstractWeatherBinding extends ViewDataBinding {

  public final TextView dateTv;
  public final ConstraintLayout rootLayout;
  /**
   * The ad view sits behind a ViewStubProxy, so it can be inflated later and still be reached
   * through this binding.
   */
  public final ViewStubProxy nativeAdViewStub;
  public final ImageView weatherDetailExitBtn;
  public final TextView weatherTemp;
  public final ImageView weatherTempUnitUp;
  public final ImageView weatherTempUnitDown;
  public final TextView weatherLocation;
  public final TextView weatherCode;

  protected AbstractWeatherBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView dateTv, ViewStubProxy nativeAdViewStub, TextView weatherCode,
      ImageView weatherDetailExitBtn, ConstraintLayout rootLayout, TextView weatherLocation,
      TextView weatherTemp, ImageView weatherTempUnitDown, ImageView weatherTempUnitUp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dateTv = dateTv;
    this.nativeAdViewStub = nativeAdViewStub;
    this.weatherCode = weatherCode;
    this.weatherDetailExitBtn = weatherDetailExitBtn;
    this.rootLayout = rootLayout;
    this.weatherLocation = weatherLocation;
    this.weatherTemp = weatherTemp;
    this.weatherTempUnitDown = weatherTempUnitDown;
    this.weatherTempUnitUp = weatherTempUnitUp;
  }
}
