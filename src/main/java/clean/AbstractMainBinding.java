/*
 * Holds typed, final references to the views of the main weather screen: toolbar parts, layered
 * background images, the pager with its title strip, the dynamic weather view, and the loading and
 * goodbye overlays. A subclass looks the views up in the inflated layout and hands them to the
 * constructor in a fixed parameter order. The class adds no behaviour of its own and only exposes
 * the views to callers.
 */
package clean;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.taldario.lock.weather.feedui.MxxPagerTitleStrip;
import com.taldario.lock.weather.feedui.MxxViewPager;
import com.taldario.lock.weather.feedui.view.LoadingView;
import com.taldario.lock.weather.feedui.weather.DynamicWeatherView;

public abstract class AbstractMainBinding extends ViewDataBinding {

  public final TextView barTitle;
  public final LinearLayout bottomCover;
  public final ImageView btnRight;
  public final ImageView btnRight2;
  public final ImageView buildingLayout;
  public final ImageView byeByeImage;
  public final FrameLayout byeByeLayout;
  public final ImageView cloudLayout;
  public final FrameLayout homeRootLayout;
  public final ImageView layerLayout;
  public final LoadingView loadingLayout;
  public final DynamicWeatherView dynamicWeatherView;
  public final MxxViewPager mainViewpager;
  public final ImageView manualLocation;
  public final MxxPagerTitleStrip pagerTitleStrip;
  public final Toolbar toolbar;
  public final TextView tvDate;

  /**
   * Parameters come in alphabetical order of their names rather than layout order, so a subclass
   * must pass each view in the matching slot. Swapping two views of the same type, such as two of
   * the ImageViews, would compile but bind the wrong widget.
   */
  protected AbstractMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView barTitle, LinearLayout bottomCover, ImageView btnRight, ImageView btnRight2,
      ImageView buildingLayout, ImageView byeByeImage, FrameLayout byeByeLayout,
      ImageView cloudLayout, FrameLayout homeRootLayout, ImageView layerLayout,
      LoadingView loadingLayout, DynamicWeatherView dynamicweatherview, MxxViewPager mainViewpager,
      ImageView manualLocation, MxxPagerTitleStrip pagerTitleStrip, Toolbar toolbar,
      TextView tvDate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barTitle = barTitle;
    this.bottomCover = bottomCover;
    this.btnRight = btnRight;
    this.btnRight2 = btnRight2;
    this.buildingLayout = buildingLayout;
    this.byeByeImage = byeByeImage;
    this.byeByeLayout = byeByeLayout;
    this.cloudLayout = cloudLayout;
    this.homeRootLayout = homeRootLayout;
    this.layerLayout = layerLayout;
    this.loadingLayout = loadingLayout;
    this.dynamicWeatherView = dynamicweatherview;
    this.mainViewpager = mainViewpager;
    this.manualLocation = manualLocation;
    this.pagerTitleStrip = pagerTitleStrip;
    this.toolbar = toolbar;
    this.tvDate = tvDate;
  }
}
