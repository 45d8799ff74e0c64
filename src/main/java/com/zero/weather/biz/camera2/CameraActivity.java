/*
 * Shows a weather card over a background image and lets the user switch card templates, replace
 * the background from the gallery, save the card or share it. onCreate needs
 * ShareCardCache.cardBitmap and crops it square behind a ViewPager of six templates, and a
 * horizontal sticker list maps each item to one page. Save and share draw cardRootView into a
 * bitmap and write it as PNG to one folder; sharing then opens a share picker whose result comes
 * back through onActivityResult. The fields customMode, albumUsed, currentPage and stickerCode
 * steer logging and file names, and preference keys keep guide, album-button and last-stop state
 * between visits.
 */
package com.zero.weather.biz.camera2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import bolts.Task;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import clean.AppContextHolder;
import clean.BasePostTemplate;
import clean.BusProvider;
import clean.StickerItem;
import clean.ClickGuard;
import clean.DisplayUtils;
import clean.HideAlbumButtonEvent;
import clean.LogFacade;
import clean.PostTemplateA;
import clean.PostTemplateB;
import clean.PostTemplateC;
import clean.PostTemplateD;
import clean.PostTemplateE;
import clean.StablePosterCard;
import clean.WeatherLogger;
import clean.WeatherUtils;

import com.k.permission.PermissionCallback;
import com.k.permission.PermissionDialogConfig;
import com.k.permission.PermissionHelper;
import com.k.permission.PermissionItem;
import com.quantum.social.pick.PickShareAppActivity;
import com.ruicb.commonwithres.utils.log.LoggerBundle;
import com.ruicb.commonwithres.weight.photoview.PhotoView;
import com.zero.weather.R;
import com.zero.weather.biz.camera2.widget.CardEditAdapter;
import com.zero.weather.biz.camera2.widget.StickerListAdapter;
import com.zero.weather.biz.camera2.widget.SpacingItemDecoration;
import com.zero.weather.biz.share.ShareCardCache;
import com.zero.weather.utils.AppSettingsUtils;
import com.zero.weather.utils.SpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Button actions arrive in doClick, keyed by view id; gallery and share results return to
 * onActivityResult with request codes 1 and 2.
 */
public class CameraActivity extends Activity  {
    /**
     * Builds an explicit intent for this screen; callers must fill ShareCardCache.cardBitmap
     * first, or onCreate shows a failure toast and finishes.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, CameraActivity.class);
    }


    /**
     * Path of the last gallery image handed to loadBackgroundImage; it is set only when that path
     * is non-empty.
     */
    String imagePath;
    LinearLayout albumButton;
    /**
     * This flag and imagePicked flip once a gallery pick returns with data, before the path is
     * read or decoded.
     */
    boolean defaultBackground = true;
    boolean imagePicked = false;

    LinearLayout guideLayer;
    LinearLayout guideLayerInner;

    /**
     * Index of the pager page on screen, kept by the page change listener; it goes into the save
     * and share logs and into saved file names.
     */
    int currentPage = 0;
    /**
     * Both adapters get the same stickerItems list, so an enabled flag set on an item is seen by
     * each; only stickerAdapter is attached to stickerRecycler.
     */
    StickerListAdapter stickerAdapter;
    CardEditAdapter editAdapter;
    RecyclerView stickerRecycler;
    PhotoView backImage;

    CardPagerAdapter posterAdapter;
    ViewPager posterPager;
    /**
     * View whose drawing becomes the saved or shared image; see captureCard.
     */
    View cardRootView;
    private String timeStamp;
    /**
     * The six templates in pager order; stickerItems holds one entry per template in the same
     * order, with page numbers 1 to 6.
     */
    List<BasePostTemplate> cardLayers;
    List<StickerItem> stickerItems;

    /**
     * Log code sent by shareCard; each sticker's select() rewrites it with a custom or non-custom
     * code. The start value is the third item's non-custom code.
     */
    int stickerCode = 1157;
    /**
     * Becomes true once loadBackgroundImage accepts a non-empty path and is never reset in this
     * class; it picks the custom log codes and the "custom" log type.
     */
    boolean customMode = false; // 是否是自己选取图片

    /**
     * Loaded from preferences in onCreate and set under the same key on the first album click;
     * while true, the album button stays hidden after the guide and after a sticker is chosen.
     */
    boolean albumUsed = false;
    /**
     * Last path returned by saveBitmap, or an empty string when writing failed.
     */
    String savedImagePath;


    /**
     * Sets enabled on items from index 2 on and leaves the first two as they are; a null or empty
     * list changes nothing. editAdapter is notified 300 ms later through the recycler's message
     * queue, so this call returns before that refresh happens.
     */
    private void refreshStickers(boolean enabled) {
        if (null != stickerItems && stickerItems.size() > 0) {
            for (int i = 2; i < stickerItems.size();  i++)
            stickerItems.get(i).enabled = enabled;
        }
        stickerRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
               editAdapter.notifyDataSetChanged();
            }
        }, 300);
    }

    /**
     * Mode string put into the type field of each click log.
     */
    private String getModeName() {
        if (customMode) return "custom";
        else return "original";
    }


    /**
     * Fills cardLayers and stickerItems and fixes timeStamp for this visit; it must run before
     * posterAdapter.setLayers and the adapters' setItems in initViews, which read these lists.
     */
    private void initCardData() {
        timeStamp = WeatherUtils.formatDateTime(System.currentTimeMillis());
        cardLayers = new ArrayList<>();
        cardLayers.add(new PostTemplateA());
        cardLayers.add(new PostTemplateC());
        cardLayers.add(new StablePosterCard());
        cardLayers.add(new PostTemplateE());
        cardLayers.add(new PostTemplateD());
        cardLayers.add(new PostTemplateB());
        stickerItems = new ArrayList<>();
        stickerItems.add(new StickerItem() {
            @Override
            public void select() {
                // selectedPage becomes pageNumber - 1, so page numbers 1 to 6 map to pager
                // pages 0 to 5. Here that is page 0, PostTemplateA. stickerCode is updated even
                // when the item is disabled, and shareCard later logs it.
                selectedPage = pageNumber - 1;
                if (customMode) stickerCode = 1151;
                else stickerCode = 1140;

                selectStickerPage(enabled, selectedPage);
            }
        }.setIcon(R.drawable.card_sticker_2).setPageNumber(1).setLogCode(1140));

        stickerItems.add(new StickerItem() {
            @Override
            public void select() {
                // Same pattern as the first item: page number 2 gives pager index 1,
                // PostTemplateC.
                selectedPage = pageNumber - 1;
                if (customMode) stickerCode = 1152;
                else stickerCode = 1141;

                selectStickerPage(enabled, selectedPage);
            }
        }.setIcon(R.drawable.card_sticker_3).setPageNumber(2).setLogCode(1141));

        stickerItems.add(new StickerItem() {
            @Override
            public void select() {
                // Page number 3 gives index 2, StablePosterCard.
                selectedPage = pageNumber - 1;
                if (customMode) stickerCode = 1158;
                else stickerCode = 1157;

                selectStickerPage(enabled, selectedPage);
            }
        }.setIcon(R.drawable.card_sticker_stable).setPageNumber(3).setLogCode(1157));

        stickerItems.add(new StickerItem() {
            @Override
            public void select() {
                // Page number 4 gives index 3, PostTemplateE.
                selectedPage = pageNumber - 1;
                if (customMode) stickerCode = 1153;
                else stickerCode = 1142;

                selectStickerPage(enabled, selectedPage);
            }
        }.setIcon(R.drawable.card_sticker_5).setPageNumber(4).setLogCode(1142));

        stickerItems.add(new StickerItem() {
            @Override
            public void select() {
                // Page number 5 gives index 4, PostTemplateD.
                selectedPage = pageNumber - 1;
                if (customMode) stickerCode = 1154;
                else stickerCode = 1143;

                selectStickerPage(enabled, selectedPage);
            }
        }.setIcon(R.drawable.card_sticker_6).setPageNumber(5).setLogCode(1143));

        stickerItems.add(new StickerItem() {
            @Override
            public void select() {
                // Page number 6 gives index 5, PostTemplateB.
                selectedPage = pageNumber - 1;
                if (customMode) stickerCode = 1155;
                else stickerCode = 1144;

                selectStickerPage(enabled, selectedPage);
            }
        }.setIcon(R.drawable.card_sticker_4).setPageNumber(6).setLogCode(1144));


    }


    /**
     * Does nothing for a disabled item. Otherwise it jumps to the page without a scroll animation,
     * which also makes the page listener update currentPage, and rebinds the sticker list so it
     * can reflect the new StickerItem.selectedPage.
     */
    private void selectStickerPage(boolean enabled, int pageIndex) {
        if (!enabled) return;
        posterPager.setCurrentItem(pageIndex, false);
        stickerAdapter.notifyDataSetChanged();
        // Hides the album button again once the user has opened the gallery before.
        if (albumUsed) {
            findViewById(R.id.ablum_button).setVisibility(View.GONE);
        }
    }

    // 统计日志
    private void logAction(int actionCode) {
        // Numbered event log; each call site chooses the code by mode.
        LogFacade.logCode(actionCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so these two calls come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // Logged before the cached-bitmap check, so it also fires when the screen closes at once.
        logAction(1136);
        // Without a card bitmap there is nothing to show: the method returns before
        // setContentView, so initViews and the bus registration never run.
        if (ShareCardCache.cardBitmap == null) {
            Toast.makeText(this, getResources().getString(R.string.weather_share_create_card_failed),Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        // Read before initViews, which uses it to decide whether to show the album button.
        albumUsed = SpUtils.getBoolean(this, "sp_key_card_share_album_button", false);

        // selectedPage is static on StickerItem, so it is reset here because its value would
        // otherwise carry over from an earlier instance of this screen.
        StickerItem.selectedPage = 0;
        setContentView(R.layout.capture_camera_act);
        initViews();
        // Registers onEventMainThread; onDestroy unregisters it.
        BusProvider.getInstance(this).getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance(this).getBus().unregister(this);
    }


    /**
     * startTime is set on each onStart, and lastShowTime is read from the value the previous
     * onStop stored; onStop uses both.
     */
    private long lastShowTime, startTime;
     @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
        lastShowTime = SpUtils.getLong(this, "sp_key_card_share_last_time", 0L);
    }


    /**
     * Marks the guide as seen before it plays, so it appears on one visit only, even if the screen
     * closes midway. The outer layer fades in, waits 2 s after the fade-in ends, then fades out
     * and is hidden; the inner layer runs its own fade-in at the same time.
     */
    private void startGuideAnimation() {
        SpUtils.putBoolean(this, "sp_key_card_share_album_guide", true);
        final AlphaAnimation alphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.fade_in_repeat);
        // Keeps the faded-in alpha during the 2 s wait before the fade-out starts.
        alphaAnimation.setFillAfter(true);
        final AlphaAnimation alphaAnimationForInnerLayer = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.fade_in_7);
         final AlphaAnimation alphaAnimationOut = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.fade_out_repeat);

         alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
             @Override
             public void onAnimationStart(Animation animation) {

             }

             @Override
             public void onAnimationEnd(Animation animation) {
                 guideLayer.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         guideLayer.startAnimation(alphaAnimationOut);
                     }
                 }, 2000);
             }

             @Override
             public void onAnimationRepeat(Animation animation) {

             }
         });

        alphaAnimationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                guideLayer.setVisibility(View.GONE);
                // The album button appears only after the guide is gone, and only if the gallery
                // was never opened.
                if (!albumUsed)
                    findViewById(R.id.ablum_button).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        guideLayer.startAnimation(alphaAnimation); // 开始播放动画
        guideLayerInner.startAnimation(alphaAnimationForInnerLayer); // 开始播放动画
    }

    /**
     * Hides the album button when a HideAlbumButtonEvent is posted; the MAIN thread mode delivers
     * it on the UI thread, so the view can be touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HideAlbumButtonEvent eventObj) {
        if (eventObj != null) findViewById(R.id.ablum_button).setVisibility(View.GONE);
    }

    /**
     * Day or night fallback background, chosen by WeatherUtils.isNight at call time.
     */
    private int getDefaultBackground() {
        if (WeatherUtils.isNight()) {
            return R.drawable.card_default_night;
        } else {
            return R.drawable.card_default_day;
        }
    }

    /**
     * Order matters here: the bitmap is cropped before it is set on backImage, initCardData fills
     * the lists before the pager and sticker adapters receive them, and albumUsed must already be
     * loaded for the album button choice.
     */
    private void initViews() {
        albumButton = (LinearLayout) findViewById(R.id.ablum_button);

        // Falls back to the day or night default drawable when no card bitmap is cached.
        if (null == ShareCardCache.cardBitmap) { // 兼容异常情况
            ShareCardCache.cardBitmap = BitmapFactory.decodeResource(getResources(), getDefaultBackground());
        }
        // Replaces the cached bitmap with a square crop taken from the top-left corner, its side the
        // shorter edge. For example, 1080x1920 becomes 1080x1080.
        int side = Math.min(ShareCardCache.cardBitmap.getWidth(), ShareCardCache.cardBitmap.getHeight());
        ShareCardCache.cardBitmap = Bitmap.createBitmap(ShareCardCache.cardBitmap, 0, 0, side, side);

        backImage = (PhotoView) findViewById(R.id.back_image);
        // Tapping the background toggles the album button between VISIBLE and GONE; INVISIBLE is
        // left as it is.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumButton.getVisibility() == View.VISIBLE) {
                    albumButton.setVisibility(View.GONE);
                } else if (albumButton.getVisibility() == View.GONE) {
                    albumButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Card 绑定 viewpager
        posterPager = (ViewPager) findViewById(R.id.poster_layer_viewpager);
        posterAdapter = new CardPagerAdapter(this);
        initCardData();
        posterAdapter.setLayers(cardLayers);
        posterPager.setAdapter(posterAdapter);

        cardRootView = findViewById(R.id.card_root_view);


        // bottom list anim
        stickerRecycler = (RecyclerView) findViewById(R.id.post_horizontal_lv);
        LinearLayoutManager stickLManager = new LinearLayoutManager(this);
        stickLManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        editAdapter = new CardEditAdapter(this);
        editAdapter.setItems(stickerItems);
        stickerAdapter = new StickerListAdapter(this);
        stickerAdapter.setItems(stickerItems);

        stickerRecycler.setHasFixedSize(true);
        stickerRecycler.setLayoutManager(stickLManager);
        stickerRecycler.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(this, 5.0F)));
        stickerRecycler.setAdapter(stickerAdapter);

        // Only the first visit shows the guide, whose end reveals the album button; later visits
        // show the button at once unless the gallery has been used.
        if (!SpUtils.getBoolean(this, "sp_key_card_share_album_guide", false)) { // 展示引导动画
            guideLayer = (LinearLayout) findViewById(R.id.animation_layout);
            guideLayerInner = (LinearLayout) findViewById(R.id.animation_layout_inner);
            guideLayer.setVisibility(View.VISIBLE);
            startGuideAnimation(); // 播放引导动画
        } else if (!albumUsed) {
            findViewById(R.id.ablum_button).setVisibility(View.VISIBLE);
        }

        // Enables every item from index 2 on at start.
        refreshStickers(true);

        // setCurrentItem in selectStickerPage also lands here, so currentPage follows both swipes
        // and sticker taps.
        posterPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position; // 当前页码
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Shows the square crop with the rotation reset to 0.
        backImage.setImageBitmap(ShareCardCache.cardBitmap);
        backImage.setRotation(0);
    }


    /**
     * Handles four buttons by view id. Save, album and share first need WRITE_EXTERNAL_STORAGE:
     * without it the method asks for it and returns, and once it is granted onGranted calls
     * doClick again with the same view so the action runs; a denial opens this app's settings
     * page. Each tap is dropped when ClickGuard reports a fast click.
     */
    public void doClick(final View v) {
        // One log bundle per tap, filled and sent by the branch that runs.
        LoggerBundle logger = new LoggerBundle();
        switch (v.getId()) {
            case R.id.card_save: {
                if (ClickGuard.isFastClick()) return;
                if (!PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    List<PermissionItem> writeNeedsPermissions = new ArrayList<>();
                    writeNeedsPermissions.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "", 0));
                    PermissionHelper.requestPermissions(this, new PermissionDialogConfig.Builder()
                            .setTitle(getString(R.string.string_allow_access))
                            .setMessage("\u5f53\u524d\u5e94\u7528\u7f3a\u5c11\u5fc5\u8981\u6743\u9650\uff0c\u8be5\u529f\u80fd\u6682\u65f6\u65e0\u6cd5\u4f7f\u7528\u3002\u5982\u82e5\u9700\u8981\uff0c\u8bf7\u5355\u51fb\u3010\u786e\u5b9a\u3011\u6309\u94ae\u524d\u5f80\u8bbe\u7f6e\u4e2d\u5fc3\u8fdb\u884c\u6743\u9650\u6388\u6743\u3002")
                            .setCancelable(true)
                            .setPermissions(writeNeedsPermissions)
                            .build(), new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            doClick(v);
                        }

                        @Override
                        public void onMessage(String text) {

                        }

                        @Override
                        public void onDenied(PermissionItem requestPermissions) {
                            AppSettingsUtils.openAppSettings(CameraActivity.this, CameraActivity.this.getPackageName());
                        }

                        @Override
                        public void onResult(String text, boolean denied) {

                        }
                    });
                    return;
                }
                logger.putNameString("weather_card_click");
                logger.putFlagString("save");
                logger.putTypeString(getModeName());
                // Page index as text; the third page gives "2".
                logger.putStyleString("" + currentPage);
                WeatherLogger.logDefault(logger);

                // The album button is hidden before the card view is drawn.
                albumButton.setVisibility(View.GONE);
                if (customMode) logAction(1138);
                else logAction(1147);
                // captureCard runs on the UI thread here, without the share path's 50 ms delay; an
                // empty result means the write threw.
                savedImagePath = saveBitmap(captureCard(), false);

                if (!TextUtils.isEmpty(savedImagePath)) {
                    Toast.makeText(this, getString(R.string.save_card_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.save_card_failed), Toast.LENGTH_SHORT).show();
                }
            }
            break;

            // 选取相册图片
            case R.id.ablum_button: {
                if (ClickGuard.isFastClick()) return;
                if (!PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    List<PermissionItem> writeNeedsPermissions = new ArrayList<>();
                    writeNeedsPermissions.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "", 0));
                    PermissionHelper.requestPermissions(this, new PermissionDialogConfig.Builder()
                            .setTitle(getString(R.string.string_allow_access))
                            .setMessage("\u5f53\u524d\u5e94\u7528\u7f3a\u5c11\u5fc5\u8981\u6743\u9650\uff0c\u8be5\u529f\u80fd\u6682\u65f6\u65e0\u6cd5\u4f7f\u7528\u3002\u5982\u82e5\u9700\u8981\uff0c\u8bf7\u5355\u51fb\u3010\u786e\u5b9a\u3011\u6309\u94ae\u524d\u5f80\u8bbe\u7f6e\u4e2d\u5fc3\u8fdb\u884c\u6743\u9650\u6388\u6743\u3002")
                            .setCancelable(true)
                            .setPermissions(writeNeedsPermissions)
                            .build(), new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            doClick(v);
                        }

                        @Override
                        public void onMessage(String text) {

                        }

                        @Override
                        public void onDenied(PermissionItem requestPermissions) {
                            AppSettingsUtils.openAppSettings(CameraActivity.this, CameraActivity.this.getPackageName());
                        }

                        @Override
                        public void onResult(String text, boolean denied) {

                        }
                    });
                    return;
                }

                // Stored at once, so the album button stays hidden on later visits even if no
                // image is picked.
                albumUsed = true;
                SpUtils.putBoolean(this, "sp_key_card_share_album_button", true);

                // Queued on the UI thread with no delay, so it runs after pickImageFromGallery
                // below has been called. It removes the last shared card file and sends a media
                // scan for its path so the media index drops it.
                Task.delay(0).continueWith(new bolts.Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        String savePath = getSaveFolder();
                        File saveFile = new File(savePath);
                        if (saveFile.exists()) {
                            String path = buildFilePath(savePath, true);
                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                    Intent mediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    mediaScan.setData(Uri.fromFile(file));
                                    sendBroadcast(mediaScan);
                                }
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

                // Opens the gallery picker; its result arrives in onActivityResult with request
                // code 1.
                pickImageFromGallery();

                logger.putNameString("weather_card_click");
                logger.putFlagString("album");
                logger.putTypeString(getModeName());
                WeatherLogger.logDefault(logger);

                if (customMode) logAction(1150);
                else logAction(1145);
            }
            break;

            case R.id.weather_share_button: {
                if (ClickGuard.isFastClick()) return;
                if (!PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    List<PermissionItem> writeNeedsPermissions = new ArrayList<>();
                    writeNeedsPermissions.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "", 0));
                    PermissionHelper.requestPermissions(this, new PermissionDialogConfig.Builder()
                            .setTitle(getString(R.string.string_allow_access))
                            .setMessage("\u5f53\u524d\u5e94\u7528\u7f3a\u5c11\u5fc5\u8981\u6743\u9650\uff0c\u8be5\u529f\u80fd\u6682\u65f6\u65e0\u6cd5\u4f7f\u7528\u3002\u5982\u82e5\u9700\u8981\uff0c\u8bf7\u5355\u51fb\u3010\u786e\u5b9a\u3011\u6309\u94ae\u524d\u5f80\u8bbe\u7f6e\u4e2d\u5fc3\u8fdb\u884c\u6743\u9650\u6388\u6743\u3002")
                            .setCancelable(true)
                            .setPermissions(writeNeedsPermissions)
                            .build(), new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            doClick(v);
                        }

                        @Override
                        public void onMessage(String text) {

                        }

                        @Override
                        public void onDenied(PermissionItem requestPermissions) {
                            AppSettingsUtils.openAppSettings(CameraActivity.this, CameraActivity.this.getPackageName());
                        }

                        @Override
                        public void onResult(String text, boolean denied) {

                        }
                    });
                    return;
                }
                logger.putNameString("weather_card_click");
                logger.putFlagString("share");
                logger.putTypeString(getModeName());
                logger.putStyleString("" + currentPage);
                WeatherLogger.logDefault(logger);

                // Hidden before shareCard captures the card.
                albumButton.setVisibility(View.GONE);
                if (customMode) logAction(1137);
                else logAction(1146);
                shareCard();

            }
            break;

            // Close needs no permission; it logs and finishes.
            case R.id.back_button: {
                if (ClickGuard.isFastClick()) return;
                logger.putNameString("weather_card_click");
                logger.putFlagString("close");
                logger.putTypeString(getModeName());
                WeatherLogger.logDefault(logger);
                if (customMode) logAction(1139);
                else logAction(1148);
                finish();
            }
            break;

        }
    }

    /**
     * Draws cardRootView and its children into a new RGB_565 bitmap of the view's current size, so
     * the view must be laid out: a zero width or height makes createBitmap throw. RGB_565 keeps no
     * alpha channel.
     */
    private Bitmap captureCard() {
        Bitmap bitmap = Bitmap.createBitmap(cardRootView.getWidth(), cardRootView.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        cardRootView.draw(canvas);
        return bitmap;
    }


    /**
     * Starts the picker only when some app handles ACTION_PICK on external images; otherwise
     * nothing happens and no result comes back.
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intent.resolveActivity(AppContextHolder.getContext().getPackageManager()) != null) {
            startActivityForResult(intent, 1);
        }
    }


    /**
     * Request 1 is the gallery pick from pickImageFromGallery and request 2 the share picker from
     * shareCard; any other code, a cancelled result or null data is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
            // These flags change before the path is known, even if the image later fails to load.
            imagePicked = true;
            defaultBackground = false;
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Queries the picked URI for its DATA column; a null cursor ends handling here and
            // leaves the stickers unrefreshed.
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            if (cursor == null) return;
            boolean hasRow = cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // Reads the file path from the media DATA column of the picked row; without a row or
            // that column there is no path, and the background stays.
            String picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            loadBackgroundImage(picturePath);

            // Closed only after the image is loaded; the early return above happens only when
            // there is no cursor.
            cursor.close();

            // Re-enables stickers from index 2 on and refreshes the edit adapter at once, as well
            // as after the 300 ms delay.
            refreshStickers(true);
            editAdapter.notifyDataSetChanged();
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            // 来自分享对话框的统计日志
            String source = data.getStringExtra("from_source");
            String type = data.getStringExtra("to_destination");
            String fileType = data.getStringExtra("file_type");
            // Logs only when all three extras are present.
            if (source != null && type != null && fileType != null) {
                Bundle logBundle = new Bundle();
                logBundle.putString("from_source_s", source); // 从哪个模块
                logBundle.putString("to_destination_s", type); // 分享到哪个目标
                logBundle.putString("file_type_s", fileType); // UI 分享区分
                WeatherLogger.logText(logBundle); // 日志记录
            }
        }
    }

    /**
     * Returns false for an empty path or an undecodable file, and true once the image is shown.
     * The path, customMode and the hidden album button are set before decoding, so they hold even
     * when decoding fails. The image is rotated by its EXIF angle, then scaled from the top-left
     * corner by the larger of the width and height ratios, so it covers the whole view.
     */
    private boolean loadBackgroundImage(String path) {
        if (TextUtils.isEmpty(path)) return false;
        imagePath = path;
        albumButton.setVisibility(View.GONE);// 隐藏
        customMode = true;


        Bitmap sBitmap = BitmapFactory.decodeFile(path);
        if (null == sBitmap) return false;
        int degree = WeatherUtils.getExifRotation(path);
        Bitmap correctBitmap = WeatherUtils.rotateBitmap(degree, sBitmap);

        backImage.setImageBitmap(correctBitmap);
        Matrix customizedMatrix = backImage.getImageMatrix();
        // For a 1080x1080 view and a 2000x1000 drawable, scaleX is 0.54 and scaleY 1.08; the
        // larger, 1.08, is kept, giving 2160x1080, which fills the height and overflows the width.
        // scaleMin holds this larger ratio.
        Float scaleX = (float) backImage.getWidth() / (float) backImage.getDrawable().getIntrinsicWidth();
        Float scaleY = (float) backImage.getHeight() / (float) backImage.getDrawable().getIntrinsicHeight();
        Float scaleMin = scaleX > scaleY ? scaleX : scaleY;

        customizedMatrix.setScale(scaleMin, scaleMin, 0, 0);
        backImage.setImageMatrix(customizedMatrix);
        backImage.setMaximumScale(2);   // 设置最大缩放
        return true;
    }


    /**
     * Logs stickerCode for the chosen sticker. After 50 ms, on the UI thread, it captures the
     * card, writes it to the fixed share file and opens the share picker with request code 2. A
     * failed write or a missing file ends silently.
     */
    private void shareCard() {
        logAction(stickerCode); // 动画统计

        Task.delay(50).continueWith(new bolts.Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                savedImagePath = saveBitmap(captureCard(), true);

                if (TextUtils.isEmpty(savedImagePath)) {
                } else {
                    File shareFile = new File(savedImagePath);
                    if (shareFile.exists()) {
                        startActivityForResult(PickShareAppActivity.createIntent(CameraActivity.this, savedImagePath), 2);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Share output always uses one fixed name, so each share replaces the last and the album click
     * can find it to delete. Saved cards get timeStamp, the page index and the thread CPU time in
     * ms: for page 2 and a thread time of 5321, the name ends in 2_5321_card_mark.png.
     */
    private String buildFilePath(String saveFolder, boolean forShare) {
        if (forShare) {
            return saveFolder + File.separator + "_card_share.png";
        } else {
            return saveFolder + File.separator + timeStamp + currentPage + "_" + SystemClock.currentThreadTimeMillis() + "_card_mark.png";
        }

    }

    /**
     * Mahalo_Weather on the external storage, or in the app's own pictures folder where the target
     * SDK's scoped storage keeps the app out of the storage root.
     */
    private String getSaveFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Mahalo_Weather");
        // The storage-root folder is used only if it exists or can be created, and is writable.
        if ((folder.isDirectory() || folder.mkdirs()) && folder.canWrite()) return folder.getAbsolutePath();
        return new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Mahalo_Weather").getAbsolutePath();
    }

    /**
     * Both kinds of file use the same folder, and it is created if missing. Returns the written path,
     * or "" if anything throws.
     */
    private String saveBitmap(Bitmap bitmap, boolean forShare) {
        // Steps: make sure the folder exists, delete any old file at the path, write the PNG, and
        // for saved cards only, send a media scan so the file shows in the gallery.
        String savePath = getSaveFolder();

        File savePathFileFolder = new File(savePath);

        if (!savePathFileFolder.exists()) {
            savePathFileFolder.mkdirs();
        }

        String filePath = buildFilePath(savePath, forShare);

        // 文件保存直接覆写，不再重新生成文件名字
        {
            File file = new File(filePath);
            if (file.exists()) file.delete();
        }

        try {
            File file = new File(filePath);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 50 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fileOutputStream);
            fileOutputStream.close();

            // Share files are not announced to the media scanner.
            if (!forShare) {
                Intent mediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScan.setData(Uri.fromFile(file));
                sendBroadcast(mediaScan);
            }
            return filePath;
        } catch (Exception e) {
            return "";
        }
    }
     /**
      * shownTime is the time on screen since onStart. sinceLastShow is the time since the last onStop, or 0 if there
      * was none. For example, a previous stop at 10,000 ms and now 25,000 ms gives a sinceLastShow of 15,000.
      */
     @Override
    protected void onStop() {
         super.onStop();
         long current = System.currentTimeMillis();
        long shownTime = current - startTime;
        long sinceLastShow = lastShowTime == 0 ? 0 : current - lastShowTime;
        // Written after the durations are computed, so the next onStart reads this stop time.
        SpUtils.putLong(this, "sp_key_card_share_last_time", current);
        WeatherLogger.logDuration("weather_card_show", shownTime, sinceLastShow);
        // 时长记录
    }
}
