/*
 * Runs the full-screen home weather screen. On first use it goes through the privacy agreement or
 * the permission steps. It then has its presenter load the saved cities and shows one
 * WeatherFragment per city in a view pager whose adapter reads the shared fragments list. City
 * lists arrive through onDataLoaded, which rebuilds the pages and selects targetPage, while bus
 * events of types 1 to 7 raise the location alert, reload cities or redraw the animated
 * background. Ads run through the lifecycle: an entry interstitial, an exit interstitial before
 * the goodbye overlay, and a native ad loaded whenever a HomeStayEvent arrives. targetPage,
 * currentPage and the static WeatherFragment.currentIndex together track the shown city, which is
 * saved through WidgetSettings.
 */
package com.zero.weather.biz.home;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import bolts.Continuation;
import bolts.Task;

import clean.AbstractMainBinding;
import clean.ActivityUtils;
import clean.AdEventListener;
import clean.AdLoadListener;
import clean.AdProperties;
import clean.AdShowListener;
import clean.BusProvider;
import clean.HomeRangeAdManager;
import clean.HomeStayEvent;
import clean.IconResolver;
import clean.InterstitialAdHelper;
import clean.LogFacade;
import clean.ResultAdCallback;
import clean.ResultAdManager;
import clean.GuideDialog;
import clean.StatReporter;
import clean.WeatherEvent;
import clean.WeatherLocationLauncher;
import clean.WeatherLogger;
import clean.WeatherNotifier;
import clean.WeatherUtils;
import clean.WeatherScene;
import clean.WeatherType;
import clean.WidgetSettings;

import com.ads.floating.FloatingAdManager;
import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.feedui.MxxViewPager;
import com.taldario.lock.weather.other.SharedPrefs;
import com.taldario.lock.weather.ui.AppwidgetGuideActivity;
import com.taldario.lock.weather.ui.WeatherDefaultSettingActivity;
import com.taldario.lock.weather.ui.WeatherFragment;
import com.taldario.lock.weather.ui.WeatherModel;
import com.baselib.utils.DialogUtils;
import com.k.permission.StoragePermissionStep;
import com.k.permission.h;
import com.ruicb.commonwithres.utils.log.LoggerBundle;
import com.zero.weather.R;
import com.zero.weather.ZeroWeatherApplication;
import com.zero.weather.base.BaseActivity;
import com.zero.weather.biz.LaunchActivity;
import com.zero.weather.biz.camera2.CameraActivity;
import com.zero.weather.biz.city.list.CityListActivity;
import com.zero.weather.biz.home.contract.IHomeView;
import com.zero.weather.biz.share.ShareCardCache;
import com.zero.weather.utils.SpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.lorvaria.mediation.openapi.NativeAd;
import org.lorvaria.mediation.openapi.NativeViewBinder;

/**
 * The presenter and the data binding come from BaseActivity; every view used below is reached
 * through binding, and presenter.loadCities is the only way new city lists are requested here.
 */
public class HomeActivity extends BaseActivity<HomePresenter, AbstractMainBinding> implements
        IHomeView {
    /**
     * Checked only on Android M and later when no current city is stored; if any is missing,
     * initData shows the agreement dialog or runs the permission steps instead of loading cities
     * directly.
     */
    public static final String[] REQUIRED_PERMISSIONS = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    private final String PENDING_TOAST = "";

    private final boolean PENDING = false;

    /**
     * A 24-hour pattern, so a quarter past two in the afternoon formats as 14:15.
     */
    static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    WeatherLocationLauncher locationHelper;
    List<WeatherFragment> fragments = new ArrayList<>();
    HomePagerAdapter pagerAdapter;

    /**
     * Set to true only after updateFragments has built pages from a non-empty list; onDataLoaded
     * reads it to choose between rebuilding at once and rebuilding after a 300 ms delay.
     */
    volatile boolean dataLoaded = false;
    int buildingResId;
    int cloudResId;
    /**
     * Replaced in initData by the stored style; event type 3 compares it with the newly resolved
     * code to decide whether the scene must be rebuilt.
     */
    int weatherStyle = 31;
    /**
     * The night flag last applied to the background scene; a change in WeatherUtils.isNight()
     * during event type 3 forces a rebuild even when the style is the same.
     */
    boolean showingNight;
    WeatherType weatherFactors;
    private AnimatorSet animatorSet;
    /**
     * startTime is stamped in onStart, and lastShowTime is read from preferences there; onStop
     * turns both into the visit duration and the gap since the previous visit.
     */
    long startTime;
    long lastShowTime;
    /**
     * The share-button tip; it is non-null only while shown, and onPause nulls it so that the
     * delayed dismissal in showShareGuide finds nothing to do.
     */
    private GuideDialog tipPopup;
    /**
     * While the widget guide dialog is open, initEvents does not start the share guide, so the two
     * guides never overlap.
     */
    private boolean appWidgetGuideShowing;
    private TaskToBackReceiver receiver;

    /**
     * Starts true so that the first onDataLoaded always rebuilds; event type 2 sets it again so
     * that a reload with an unchanged city count still rebuilds.
     */
    private boolean needsRefresh = true;

    private FrameLayout byeByeLayout;
    private PrivacyPermissionDialog permissionGuide;
    /**
     * The last page selected by the user, kept so that the scroll log can report the move from the
     * old page to the new one.
     */
    int currentPage = 0;
    Handler handler = new Handler();

    /**
     * The page to select after the next rebuild; Integer.MAX_VALUE means the last page, because
     * the posted runnable in updateFragments clamps it to size minus one.
     */
    int targetPage = 0;

    /**
     * Lets onResume tell the first resume, which follows onCreate, from returns to the screen.
     */
    private boolean resumed = false;
    public HomeActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so both window calls come
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        locationHelper = new WeatherLocationLauncher(this);

        // homeActiveFlag is 1 while this activity exists and is reset to -1 in onDestroy.
        LaunchActivity.homeActiveFlag = 1;
        handleIntent(getIntent());

        // Registers the @Subscribe methods for WeatherEvent and HomeStayEvent; onDestroy
        // unregisters them, so events stop when the activity is gone.
        BusProvider.getInstance(this).getBus().register(this);

        // The stay timer runs only after the agreement is accepted; later touches refresh the last
        // active time in dispatchTouchEvent.
        if(isAgreementAccepted()){
            HomeRangeAdManager.getInstance().setLastActiveTime(System.currentTimeMillis());
            HomeRangeAdManager.getInstance().startStayTimer(this);
        }

        // Registered here and unregistered in onDestroy, so the broadcast can move the task to the
        // background only while this activity exists.
        if(receiver == null){
            receiver = new TaskToBackReceiver();
        }
        receiver.register(HomeActivity.this);
    }


    /**
     * An inner, non-static class, so onReceive can call moveTaskToBack on the enclosing activity.
     */
    public class TaskToBackReceiver extends BroadcastReceiver {

        public void register(Context context){
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.action.tasktoback");
            // From TIRAMISU on, the export flag is required for receivers registered at runtime;
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from the same app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
        }

        public void unregister(Context context){
            // Any exception is swallowed, including the one thrown when the receiver is not
            // registered, so onDestroy cannot crash here.
            try {
                context.unregisterReceiver(this);
            }catch (Exception e){}
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // With false, moveTaskToBack acts only when this activity is the root of its task;
            // otherwise nothing moves.
            if (action.equals("com.action.tasktoback")) {
                moveTaskToBack(false);
            }
        }
    }

    private void handleIntent(Intent intent) {
        // On a later intent with pages built and the static index inside the list, the current
        // city page refreshes its cards and the entry interstitial is requested; at creation the
        // list is still empty.
        if (null != fragments && fragments.size() > WeatherFragment.currentIndex) {
            fragments.get(WeatherFragment.currentIndex).refreshCards();
            showEnterInterstitial();
        }

        if(null == intent){
            return;
        }

        if(!TextUtils.isEmpty(intent.getStringExtra("flag")) && intent.getStringExtra("flag").equals("resident")){
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The stamp taken here is paired with the one taken in onStop; the saved value read next
        // is 0 when no visit has been recorded.
        startTime = System.currentTimeMillis();
        lastShowTime = SpUtils.getLong(this, "sp_key_home_page_last_time", 0L);

        org.adoto.xrg.b.a();
        com.nox.g.a();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When a new city was added, targetPage becomes Integer.MAX_VALUE before the reload; with
        // three cities afterwards, the clamp in updateFragments turns it into 2, so the new last
        // city is shown.
        if (null != intent && null != intent.getExtras() && intent.hasExtra("is_add_new")
                && intent.getExtras().getBoolean("is_add_new", false) && null != presenter) {
            targetPage = Integer.MAX_VALUE;
            presenter.loadCities();
        }
        // Runs for every new intent, so the current page refreshes its cards even when no city was
        // added.
        handleIntent(intent);
    }

    @Override
    public void initData() {
        byeByeLayout = (FrameLayout) findViewById(R.id.bye_bye_layout);
        // With the navigation icon removed and the toolbar title empty, barTitle acts as the
        // visible title and as the button that opens the city list.
        binding.toolbar.setNavigationIcon(null);
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        binding.toolbar.setTitle("");
        binding.barTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerBundle bundle = new LoggerBundle();
                bundle.putNameString("main_page_click");
                bundle.putFlagString("city");
                WeatherLogger.logDefault(bundle);
                // Request code 1234 is matched in onActivityResult, which reads
                // click_city_position to jump to the chosen page.
                startActivityForResult(CityListActivity.newIntent(HomeActivity.this), 1234);
            }
        });
        binding.btnRight2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LoggerBundle bundle = new LoggerBundle();
                bundle.putNameString("main_page_click");
                bundle.putFlagString("set");
                WeatherLogger.logDefault(bundle);
                startActivity(new Intent(HomeActivity.this, WeatherDefaultSettingActivity.class));
            }
        });
        binding.btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overridePendingTransition(R.anim.feed_info_open, R.anim.feed_info_close);
                shareWeather();
                // Tapping share while the tip is open also closes the tip for good, because the
                // guide flag is saved here.
                if (null != tipPopup) {
                    tipPopup.dismiss();
                    binding.btnRight.clearAnimation();
                    SharedPrefs.putBoolean(HomeActivity.this, "sp_key_index_share_guide", true);
                }
            }
        });

        // Stopped one second after the first non-empty city list reaches updateFragments; with an
        // empty list it keeps spinning.
        binding.loadingLayout.startLoading();

        // No stored city name means first use. Three paths follow: permissions missing and
        // agreement not yet given shows the privacy dialog; permissions missing after agreement
        // runs the permission steps; otherwise the location refresh and city load start at once.
        if(TextUtils.isEmpty(WeatherManager.CityStore.getCurrentCityName())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !h.a(this, REQUIRED_PERMISSIONS)) {
                if(!isAgreementAccepted()){
                    showPermissionGuide();
                }else {
                    requestPermissions(this);
                }
            } else {
                locationHelper.refresh(false);
                presenter.loadCities();

                // Saving the agreement flag here also makes onResume start the stay timer and
                // makes touches record activity from now on.
                SharedPrefs.putBoolean(getApplicationContext(), "key_has_agreement_splash", true);
                if (AdProperties.getInstance().isFirstEnterAppInterstitialEnabled()) {
                    showEnterInterstitial();
                }

            }
        }else{
            // With a stored city, the entry interstitial is requested on every creation; the
            // cities themselves load at the end of initData.
            showEnterInterstitial();
        }

        // The saved style and page are restored before the first rebuild, and the static index is
        // synced so that onResume and handleIntent point at the same page.
        weatherStyle = WidgetSettings.getWeatherStyle(this);
        targetPage = WidgetSettings.getCurrentPage(this);
        WeatherFragment.currentIndex = targetPage;
        LogFacade.logCode(1120);

        // When no scene can be created the weather view gets none; the cities still load below.
        WeatherScene scene = loadFactors(weatherStyle);
        if (null != scene) {
            binding.dynamicWeatherView.setFactors(scene);
        }

        // This second check covers only the stored-city case; first-use loading was already
        // started above or is deferred to the permission callback.
        if (!TextUtils.isEmpty(WeatherManager.CityStore.getCurrentCityName())) {
            // start fetch weather
            locationHelper.refresh(false);
            presenter.loadCities();
        }

    }

    /**
     * The flag makes the back key return early while the overlay is up; the exit runs 1.5 seconds
     * later on the main looper.
     */
    private void showByeBye() {
        byeByeShowing = true;
        getWindow().setStatusBarColor(getResources().getColor(R.color.color_main));
        byeByeLayout.setVisibility(View.VISIBLE);
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(() -> {
            exitHome();
        }, 1500);
    }

    private void exitHome() {
        // For the vivo brand, the task is moved back and the overlay hidden, so the activity
        // survives and the flag is cleared; every other brand finishes the activity.
        if(Build.BRAND.equalsIgnoreCase("vivo")){
            moveTaskToBack(false);
            byeByeShowing = false;
            if(byeByeLayout != null){
                byeByeLayout.setVisibility(View.GONE);
            }
        }else{
            if(!isFinishing()) {
                finish();
            }
        }
    }

    public void showEnterInterstitial() {
        // Slot 2 is loaded and shown as soon as it is ready, with no show listener, so nothing
        // here reacts to its outcome.
        InterstitialAdHelper.getInstance(context).load(2, new AdLoadListener() {
            @Override
            public void onLoaded() {
                InterstitialAdHelper.getInstance(context).show(2, null);
            }
        });
    }

    public void requestPermissions(Context context) {
        if (context != null) {
            // The log records whether notifications are currently enabled for the app, as Enable
            // or Disable.
            StatReporter.logAction("Homepage", "Allow", "", "", (NotificationManagerCompat.from(context).areNotificationsEnabled() ?
                    "Enable" : "Disable"));
        }

        com.k.permission.b locationStep = new com.k.permission.d(this);
        com.k.permission.b phoneStep = new com.k.permission.c(this);
        com.k.permission.b storageStep = new StoragePermissionStep(this);
        // This callback repeats the direct first-use path of initData: refresh location, load
        // cities, then optionally show the entry interstitial.
        storageStep.a(new com.k.permission.b.a() {
            @Override
            public void a() {
                locationHelper.refresh(false);
                presenter.loadCities();
                if (AdProperties.getInstance().isFirstEnterAppInterstitialEnabled()) {
                    showEnterInterstitial();
                }
            }
        });
        locationStep.a(phoneStep);
        phoneStep.a(storageStep);
        locationStep.a();
        // The agreement flag is saved as soon as the flow starts, before any permission result is
        // known.
        SharedPrefs.putBoolean(getApplicationContext(), "key_has_agreement_splash", true);
    }

    /**
     * The dialog is created once and reused; the listener is set again on every call, and agreeing
     * starts requestPermissions.
     */
    private void showPermissionGuide(){
        if(permissionGuide == null) {
            permissionGuide = new PrivacyPermissionDialog(this);
        }
        permissionGuide.setListener(new PrivacyPermissionDialog.OnAgreeListener() {
            @Override
            public void onAgree() {
                requestPermissions(HomeActivity.this);
            }
        });
        DialogUtils.showSafely(permissionGuide);

        StatReporter.logShow("Permissions Guide", "Card", "Homepage");
    }

    /**
     * Maps the style code to a WeatherType, keeps it in weatherFactors so that event type 6 can
     * apply it again, sets the image layers, and returns the scene, which initData treats as
     * possibly null.
     */
    private WeatherScene loadFactors(final int style) {
        WeatherType type = weatherFactors = WeatherType.fromCode(IconResolver.resolveCode(style));
        applyFactors();
        return type.createScene(this);
    }

    private void applyFactors() {
        // cloudResId goes to the cloud layer and buildingResId to the building layer; a resource
        // id of 0 or less clears the image.
        cloudResId = weatherFactors.getIcon();
        buildingResId = weatherFactors.getBackground();
        int extraRes = weatherFactors.getExtraRes();
        // An alpha of 0 or less means the cloud layer is drawn fully opaque; for example, 0.6
        // stays 0.6 and 0 becomes 1.
        float alpha = weatherFactors.getAlpha();

        if (cloudResId > 0) {
            binding.cloudLayout.setImageResource(cloudResId);
        } else {
            binding.cloudLayout.setImageBitmap(null);
        }

        // extraRes follows the same rule as the cloud layer: a value of 0 or less clears the layer
        // image.
        if (extraRes > 0) {
            binding.layerLayout.setImageResource(extraRes);
        } else {
            binding.layerLayout.setImageBitmap(null);
        }
        if (alpha > 0f) {
            binding.cloudLayout.setAlpha(alpha);
        } else {
            binding.cloudLayout.setAlpha(1f);
        }
        binding.buildingLayout.setImageResource(buildingResId);
    }

    /**
     * Can run from a delayed runnable, so a finishing or destroyed activity is left untouched. The
     * list is cleared and the adapter notified first, so that the pager drops its old fragments
     * before new ones exist.
     */
    private void updateFragments(final List<WeatherModel> list) {
        if (isFinishing()) {
            return;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            if(isDestroyed()){
                return;
            }
        }

        fragments.clear();
        if(null != pagerAdapter){
            try {
                pagerAdapter.notifyDataSetChanged();
            }catch (Exception e){}
        }

        // An empty list changes nothing further: the loading view stays and dataLoaded remains
        // false.
        if (list.size() > 0) {
            binding.loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    binding.loadingLayout.stopLoading();
                }
            }, 1000);

            // At eight or more cities, the add icon beside the title is removed; below eight, it
            // is drawn to the left of the city name.
            if(list.size() >= 8){
                binding.barTitle.setCompoundDrawables(null, null, null, null);
            }else{
                Drawable imgDrawable = getResources().getDrawable(R.drawable.add_icon);
                imgDrawable.setBounds(0,0,imgDrawable.getIntrinsicWidth(), imgDrawable.getIntrinsicHeight());
                binding.barTitle.setCompoundDrawables(imgDrawable, null, null, null);
            }

            final List<WeatherFragment> newFragments = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                WeatherModel model = list.get(i);
                // Skipped entries leave gaps: fragment_index and the targetPage check use the list
                // index i, not the position in newFragments.
                if (model == null || null == model.getCity()) {
                    continue;
                }
                CityLocation city = model.getCity();
                // Only the first valid city fills an empty title; later title changes come from
                // page selection or the target-page runnable.
                if (TextUtils.isEmpty(binding.barTitle.getText())) {
                    binding.barTitle.setText(city.getDisplayNameOrCity());
                }
                WeatherFragment fragment = new WeatherFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("fragment_index", i);
                // Only the fragment at the target page receives the need-refresh flag.
                if (i == targetPage) {
                    bundle.putBoolean("fragment_need_refresh", true);
                }
                bundle.putString("input_city_id", city.getId());
                fragment.setArguments(bundle);
                newFragments.add(fragment);
            }
            fragments.clear();
            fragments.addAll(newFragments);

            // The adapter and page listener are created on the first non-empty rebuild only; later
            // rebuilds reuse them and just notify.
            if (null == pagerAdapter) {
                pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
                binding.mainViewpager.setAdapter(pagerAdapter);
                binding.mainViewpager.setOffscreenPageLimit(10);
                binding.mainViewpager.setOnPageChangeListener(new MxxViewPager.SimpleOnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        super.onPageScrollStateChanged(state);
                    }

                    @Override
                    public void onPageSelected(int pos) {
                        super.onPageSelected(pos);

                        // Logged before currentPage is updated, so the entry holds both the old
                        // and the new position.
                        WeatherLogger.logScrollPosition("main_page_move", currentPage, pos);

                        WeatherFragment.currentIndex = pos;

                        binding.toolbar.setTitle("");

                        // The bounds check keeps a selection event that arrives during a rebuild
                        // from indexing past the new list.
                        if(fragments.size() > pos){
                            String cityName = fragments.get(pos).getCityName();
                            if (!TextUtils.isEmpty(cityName)) {
                                binding.barTitle.setText(cityName);
                            }
                            pagerAdapter.getFragment(pos).selectPage(pos);
                        }

                        currentPage = pos;
                        // The saved page is read back by initData on the next creation.
                        WidgetSettings.setCurrentPage(HomeActivity.this, pos);
                    }

                });

            }
            pagerAdapter.notifyDataSetChanged();
            // After this clamp targetPage is never negative, so the post below always runs.
            if (targetPage < 0) {
                targetPage = 0;
            }
            if (targetPage >= 0) {
                // Posted so that it runs after the pager has handled the adapter change. For
                // example, Integer.MAX_VALUE with three pages becomes 2, and an empty list gives
                // -1, which returns early.
                binding.mainViewpager.post(new Runnable() {
                    @Override
                    public void run() {
                        if (targetPage >= fragments.size()) {
                            targetPage = fragments.size() - 1;
                        }
                        if (null == fragments
                                || fragments.size() <= targetPage
                                || targetPage < 0
                                || null == fragments.get(targetPage)) {
                            return;
                        }

                        String cityName = fragments.get(targetPage).getCityName();
                        if (!TextUtils.isEmpty(cityName)) {
                            binding.barTitle.setText(cityName);
                        }
                        binding.mainViewpager.setCurrentItem(targetPage, false);
                        pagerAdapter.getFragment(targetPage).showReminder();
                    }
                });
            }

            // This uses targetPage before the posted clamp, so Integer.MAX_VALUE never lands here;
            // only a target of page 0 makes the first city the selected one and updates the widget
            // settings.
            if (targetPage == 0 && list.size() > 0) {
                WeatherModel first = list.get(0);
                if (null != first) {
                    WeatherManager.CityStore.setSelectedCity(first);
                    if (null != first.getCity()) {
                        WidgetSettings.setCityId(this, first.getCity().getId());
                    }

                    if (null != first.getWeather()) {
                        WidgetSettings.setWeatherCode(this, first.getWeather().getCurrent().getIconCode());
                    }
                    WidgetSettings.setNight(this, WeatherUtils.isNight());
                    if (null != first.getCity()) {
                        binding.barTitle.setText(first.getCity().getDisplayNameOrCity());
                    }
                }
            }

            // Reached only for a non-empty list, which lets the next onDataLoaded rebuild without
            // delay.
            dataLoaded = true;
        }
    }

    private void logEvent(final String type, final String action) {
        WeatherLogger.logActionResult(type, action, "200");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isFinishing()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            if (null != data && !TextUtils.isEmpty(data.getStringExtra("select_city_id"))) {
                presenter.loadCities();
            }
        } else if(resultCode == Activity.RESULT_OK && requestCode == 1234 && null != data){
            int index = data.getIntExtra("click_city_position", -1);
            if(index != -1){
                targetPage = index;
                WeatherFragment.currentIndex = targetPage;
                if (null != binding) {
                    binding.mainViewpager.setCurrentItem(targetPage, false);
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose either to enter an address or to
     * retry locating.
     */
    private void showLocationAlert() {
        final Dialog dialog = new Dialog(this, R.style.DialogStyle);
        View contentView = LayoutInflater.from(this).inflate(R.layout.location_alert_layout, null);
        dialog.setContentView(contentView);
        contentView.findViewById(R.id.btn_enter_address).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        locationHelper.openCityPicker();

                    }
                });
        contentView.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                locationHelper.retry();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // first resume is skipped, later ones reload ads of the current page
        if(resumed){
            // The static index is checked against the list, because a rebuild may have shrunk it
            // since the index was set.
            if (WeatherFragment.currentIndex >= 0 &&
                    WeatherFragment.currentIndex < fragments.size()) {
                fragments.get(WeatherFragment.currentIndex)
                        .loadAds();
            }
        }else{
            resumed = true;
        }

        // Runs on every resume, so the share guide can show and the background animation restarts.
        initEvents();
        // The timer is cancelled before it is restarted, so only one runs; onPause cancels it
        // again.
        HomeRangeAdManager.getInstance().cancelTimer();
        if(isAgreementAccepted()) {
            HomeRangeAdManager.getInstance().startStayTimer(this);
        }

        FloatingAdManager.getInstance().showFloatingAd(this, 1);

        // Preloads slot 9, which onExitConfirmed shows before the goodbye overlay.
        InterstitialAdHelper.getInstance(getApplicationContext()).load(9, null);
    }

    @Override
    public void initEvents() {
        if (!appWidgetGuideShowing && null != binding) {
            showShareGuide();
        }

        if(null != binding) {
            binding.dynamicWeatherView.resumeAnimation();
        }
    }

    @Override
    public void onExitConfirmed() {

        InterstitialAdHelper.getInstance(getApplicationContext()).show(9, new AdShowListener() {

            @Override
            public void onClosed() {
                showByeBye();
            }

            @Override
            public void onFailed() {
                showByeBye();
            }

            @Override
            public void onShown() {
            }

            @Override
            public void onClicked() {
            }

        });

    }

    /**
     * Set by showByeBye and cleared only on the vivo path of exitHome; elsewhere the activity
     * finishes while the flag is still true.
     */
    private boolean byeByeShowing = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While the goodbye overlay shows, back is ignored. The first back press ever shows the
        // widget guide, whose flag is saved at once; later presses go to exitOnDoubleBack. Every
        // back press returns false without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(byeByeShowing)return false;
            boolean showAppWidgetGuide = SharedPrefs.getBoolean(HomeActivity.this,
                    "sp_key_index_appwidget_guide", false);
            if (!showAppWidgetGuide) {
                showAppWidgetGuide();
            } else {
                exitOnDoubleBack();
            }

            return false;


        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Nulling the tip makes the delayed dismissal skip it, so the share guide flag stays unset
        // and the tip shows again on the next resume.
        if (null != tipPopup) {
            tipPopup.dismiss();
            tipPopup = null;
        }
        if(null != binding) {
            binding.dynamicWeatherView.pauseAnimation();
        }
        // tipPopup is already null at this point, so only the animator branch of dismissGuides can
        // act.
        dismissGuides();

        HomeRangeAdManager.getInstance().cancelTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // For example, startTime 1000 and endTime 61000 give a duration of 60000 ms; with no
        // earlier visit, lastShowTime is 0 and the interval stays 0.
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        long interval = 0;
        if (lastShowTime != 0) {
            interval = endTime - lastShowTime;
        }

        SpUtils.putLong(this, "sp_key_home_page_last_time", endTime);


        WeatherLogger.logDuration("main_page_show", duration, interval);

        // The home up-guide flag is set on every stop, so it is true after the first visit ends.
        SharedPrefs.putBoolean(context, "sp_key_home_up_guide", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops any pending 300 ms rebuild posted by onDataLoaded, so updateFragments cannot run
        // after destruction.
        if(null != handler){
            handler.removeCallbacksAndMessages(null);
        }

        if (null != binding && null != binding.dynamicWeatherView) {
            binding.dynamicWeatherView.release();
            binding.dynamicWeatherView.setVisibility(View.GONE);
        }
        // Paired with the value 1 set in onCreate.
        LaunchActivity.homeActiveFlag = -1;
        BusProvider.getInstance(this).getBus().unregister(this);
        if(receiver != null)receiver.unregister(this);
    }



    @Override
    public void onDataLoaded(final List<WeatherModel> cities, final int switchIndex) {

        if (switchIndex > 0) {
            targetPage = 0;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == cities) {
                    return;
                }

                if (switchIndex > 0) {
                    Toast.makeText(ZeroWeatherApplication.sContext, getString(R.string.weather_index_auto_switch_hint), Toast.LENGTH_SHORT).show();
                }
                if (fragments.isEmpty() || fragments.size() != cities.size()
                        || needsRefresh) {
                    needsRefresh = false;
                    // The first load waits 300 ms through the handler; later loads rebuild at
                    // once. dataLoaded is cleared first, and updateFragments sets it again only
                    // for a non-empty list.
                    if (dataLoaded) {
                        dataLoaded = false;
                        updateFragments(cities);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateFragments(cities);
                            }
                        }, 300);
                    }


                }

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final WeatherEvent event) {
        // Type 1 raises the location alert, 2 reloads the cities, 3 applies fresh weather, 4 hides
        // the bottom cover, 5 reloads data, 6 reapplies the background layers and 7 locates again.
        switch (event.type) {
            case 1:
                if (!isFinishing()) {
                    showLocationAlert();
                }
                break;
            case 2:
                needsRefresh = true;
                // A page of -1 keeps the current target page; any other value becomes the page to
                // show after the reload.
                if (event.page != -1) {
                    targetPage = event.page;
                }
                presenter.loadCities();
                break;
            case 3: {

                logEvent("main_page_op", "slide_refresh");

                onRefresh();
                // The weather notification is shown unless the user turned it off; a missing
                // preference counts as on.
                boolean isShowNotification = SharedPrefs.getBoolean(this, "sp_key_weather_is_show_notification", true);
                if (isShowNotification) {
                    WeatherNotifier.showWeatherNotification(this);
                }

                boolean night = WeatherUtils.isNight();
                int style = IconResolver.resolveCode(event.conditionCode);
                // The scene is rebuilt only when the resolved style or the day/night state differs
                // from what is drawn.
                if (weatherStyle != style || night != showingNight) {
                    weatherStyle = style;
                    showingNight = night;
                    if (null != binding) {
                        binding.dynamicWeatherView.setFactors(loadFactors(style));
                    }
                }
                WeatherModel weatherModel = WeatherManager.CityStore.getSelectedCity();
                if (weatherModel != null && weatherModel.getCity() != null) {
                    binding.barTitle.setText(weatherModel.getCity().getDisplayNameOrCity());
                }

                // The bottom cover is hidden once weather has arrived; type 4 hides it in the same
                // way.
                if (binding.bottomCover.getVisibility() == View.VISIBLE) {
                    binding.bottomCover.setVisibility(View.GONE);
                }

                break;
            }
            case 4:
                if (binding.bottomCover.getVisibility() == View.VISIBLE) {
                    binding.bottomCover.setVisibility(View.GONE);
                }
                break;
            case 5:
                onReloadData();
                break;
            case 6:
                // weatherFactors is null until loadFactors has run once, so an early type 6 event
                // is ignored.
                if(weatherFactors != null) {
                    applyFactors();
                }
                break;
            case 7:
                // posted when no city is saved: locating again posts type 2 (reload) once a city
                // is found, so loading here again would only post 7 again
                locationHelper.refresh(true);
                break;
            default:
                break;
        }
    }

    private void onRefresh() {
    }


    private void shareWeather() {
        LoggerBundle bundle = new LoggerBundle();
        bundle.putNameString("main_page_click");
        bundle.putFlagString("share");
        WeatherLogger.logDefault(bundle);
        LogFacade.logCode(1127);
        // The current background bitmap is put into ShareCardCache before the camera activity
        // starts.
        ShareCardCache.cardBitmap = binding.dynamicWeatherView.getDynamicBg();
        startActivity(CameraActivity.createIntent(this));
    }

    /**
     * The tip shows only while the share-guide flag is unset and the activity is alive. It is
     * dismissed after five seconds on the UI executor, and the flag is saved only when that
     * dismissal actually runs.
     */
    private void showShareGuide() {

        boolean shareGuideShow = SharedPrefs.getBoolean(this, "sp_key_index_share_guide", false);
        boolean appwidget = SharedPrefs.getBoolean(this, "sp_key_index_appwidget_guide", false);
        if (!shareGuideShow) {
            if (ActivityUtils.isAlive(context)) {
                tipPopup = new GuideDialog(this, binding.btnRight, getResources().getString(R.string.share_card_make_tip));
                startRotateAnimation(binding.btnRight, 10f, 1000);
                // hide the share tip after five seconds
                Task.delay(5000).continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        // The delayed task can fire after the activity is gone, so liveness,
                        // finishing and destroyed state are all checked before touching views.
                        if (!ActivityUtils.isAlive(context)) {
                            return null;
                        }
                        if (null != tipPopup) {
                            if (!isFinishing()) {
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                                    if(isDestroyed()){
                                        return null;
                                    }
                                }
                                tipPopup.dismiss();
                                binding.btnRight.clearAnimation();
                                SharedPrefs.putBoolean(HomeActivity.this, "sp_key_index_share_guide", true);
                            }

                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    /**
     * The widget guide flag is saved as soon as the dialog shows, so the back key triggers it only
     * once. When the splash flag is set, the alternate text is used. Cancel goes on to the share
     * guide, while OK opens the widget guide activity.
     */
    private void showAppWidgetGuide() {
        appWidgetGuideShowing = true;
        final Dialog dialog = new Dialog(this, R.style.DialogStyle);
        View contentView = LayoutInflater.from(this).inflate(R.layout.appwidget_alert_layout, null);
        dialog.setContentView(contentView);

        boolean showFlag = SpUtils.getBoolean(HomeActivity.this, "sp_key_splash_is_show", false);
        if(showFlag){
            TextView textView = (TextView) contentView.findViewById(R.id.tv);
            textView.setText(getString(R.string.widget_dialog_info_old));
        }

        contentView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                appWidgetGuideShowing = false;
                showShareGuide();
                LoggerBundle bundle = new LoggerBundle();
                bundle.putNameString("widget_guide_alert_click");
                bundle.putFlagString("close");
                LogFacade.debug(bundle);
            }
        });
        contentView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                appWidgetGuideShowing = false;
                startActivity(new Intent(HomeActivity.this, AppwidgetGuideActivity.class));

                LoggerBundle bundle = new LoggerBundle();
                bundle.putNameString("widget_guide_alert_click");
                bundle.putFlagString("ok");
                LogFacade.debug(bundle);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
        SharedPrefs.putBoolean(this, "sp_key_index_appwidget_guide", true);
        WeatherLogger.logDuration("widget_guide_alert_show", 0L, 0L);
    }

    private void dismissGuides() {
        if (null != tipPopup) {
            tipPopup.dismiss();
        }
        if (null != animatorSet) {
            animatorSet.end();
            binding.btnRight.setScaleX(1.0f);
            binding.btnRight.setScaleY(1.0f);
        }
    }

    /**
     * The view swings between -angle and +angle around its center, each swing lasting time / 8;
     * for example, 10 and 1000 give swings from -10 to 10 degrees every 125 ms, reversing forever
     * until clearAnimation.
     */
    private void startRotateAnimation(final View view, float angle, long time) {
        if (view == null) {
            return;
        }
        RotateAnimation rotateAnimation = new RotateAnimation(-angle, angle,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(time / 8);
        rotateAnimation.setRepeatMode(RotateAnimation.REVERSE);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(rotateAnimation);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_weather_home;
    }

    /**
     * Serves pages straight from the activity's fragments list, so the list must be changed before
     * notifyDataSetChanged is called.
     */
    class HomePagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;
        private FragmentTransaction transaction = null;

        public HomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
        }

        @Override
        public Fragment getItem(int i) {
            return getFragment(i);
        }

        public WeatherFragment getFragment(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return "";
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every existing page count as removed on each notify, so the
            // pager recreates all of them from the new list.
            return POSITION_NONE;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // Exceptions from committing the pager's fragment transaction are swallowed, so a
            // rebuild during a state change does not crash the activity.
            try {
                super.finishUpdate(container);
            } catch (Exception e) {
            }

        }

    }

    /**
     * Defaults to false, so until the agreement is saved, the stay timer never starts and touches
     * are not recorded.
     */
    private boolean isAgreementAccepted(){
        return SharedPrefs.getBoolean(getApplicationContext(), "key_has_agreement_splash", false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch refreshes the last active time once the agreement is accepted, which is the
        // activity the stay timer measures.
        if(isAgreementAccepted()){
            HomeRangeAdManager.getInstance().setLastActiveTime(System.currentTimeMillis());
        }
        return super.dispatchTouchEvent(ev);
    }

    public void onReloadData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeStay(HomeStayEvent event) {
        ResultAdManager.getInstance().releaseAd(707);
        ResultAdManager.getInstance().loadResultAd(707, HomeActivity.this, "", adListener);
    }

    /**
     * When an ad arrives, it is bound to the interaction layout and shown. The stored show count
     * goes up by one and the show time is saved. The stay timer is cancelled until onResume starts
     * it again. Impressions and clicks are then logged with the ad's title, description, type and
     * source.
     */
    private ResultAdCallback adListener = new ResultAdCallback() {
        @Override
        public void onAdLoaded(NativeAd ad) {
            if (null != ad) {
                ViewGroup contentView = (ViewGroup) View.inflate(HomeActivity.this.getApplicationContext(), R.layout.layout_interaction_ad, null);

                NativeViewBinder viewBinder = new NativeViewBinder.Builder(contentView).titleId(R.id.big_ads_app_name).textId(R.id.big_ads_desc).iconImageId(R.id.big_ads_icon).mainImageId(R.id.big_ads_img).callToActionId(R.id.big_ads_btn).sourceId(R.id.resule_ads_source).closeId(R.id.result_ads_close).build();

                ad.setBackgroundColorRes(R.color.color_main);
                ad.show(viewBinder);

                final String adTitle = ad.getTitle();
                final String adDesc = ad.getDescription();
                final String adSource = ad.getSource();
                final String adLogType = ad.getLogType();

                int showCount = HomeRangeAdManager.getRangeAdTimes(HomeActivity.this) + 1;
                HomeRangeAdManager.setRangeAdTimes(HomeActivity.this, showCount);
                HomeRangeAdManager.saveShowTime(HomeActivity.this);
                if (isAgreementAccepted()) {
                    HomeRangeAdManager.getInstance().setLastActiveTime(System.currentTimeMillis());
                }
                HomeRangeAdManager.getInstance().cancelTimer();

                ad.setEventListener(new AdEventListener(){
                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdImpressed() {
                        logHomeTransition(706, "ad_impression", adTitle, adDesc, adLogType, adSource);
                    }

                    @Override
                    public void onAdClicked() {
                        logHomeTransition(706, "ad_click", adTitle, adDesc, adLogType, adSource);
                    }

                });
            }

        }

        @Override
        public void onAdFailed() {
        }

    };

    /**
     * Forwards to StatReporter with a fixed HomeTransition category, the Homepage placement and
     * the native format; the pid argument is not passed on.
     */
    private void logHomeTransition(int pid,String event, String adTitle,String adDescription, String adLogType, String adSource){
        StatReporter.logAdEvent("HomeTransition", adTitle, event, "Homepage", adLogType, "native", adSource, "", adDescription, "");
    }
}
