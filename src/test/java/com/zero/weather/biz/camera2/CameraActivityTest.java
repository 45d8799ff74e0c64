/*
 * Tests CameraActivity, the share-card editor, in five jobs. Its six templates must be filled from
 * the selected city's weather, and an album pick must become a zoomable background. Save must
 * write a dated PNG, and a refused storage permission must save nothing and offer the settings
 * page. Share must save the card and pass it to a chooser. setUp prepares the shared weather
 * environment and a 200x400 card bitmap in ShareCardCache before every test. selectCity, open, tap
 * and text are shared helpers. Gallery is a content provider that answers pick queries with a file
 * path.
 */
package com.zero.weather.biz.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.k.permission.PermissionActivity;
import com.quantum.social.pick.PickShareAppActivity;
import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.WeatherTestSupport;
import com.taldario.lock.weather.ui.WeatherModel;
import com.zero.weather.R;
import com.zero.weather.biz.share.ShareCardCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import clean.WeatherUtils;

/** The share-card editor's jobs: make, pick a background, save, share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
    /**
     * Granting this permission up front lets save and share proceed; leaving it out sends save to
     * PermissionActivity instead.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.setUp();
        // Runs before each test, so every editor opens with a fresh 200x400 card in
        // ShareCardCache.
        ShareCardCache.cardBitmap = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
    }

    /**
     * Loads a city's weather from the server stand-in and makes it Home's selected city, as the
     * server names it (country, state, town).
     */
    static WeatherInfo selectCity(String id, String name) throws Exception {
        // The request is built from the test city, and a non-null error fails the test before
        // anything is selected.
        WeatherTestSupport.Result got = WeatherTestSupport.load(new WeatherManager.WeatherRequest(WeatherTestSupport.city(id, name), "test"));
        assertNull(got.error);
        // Wraps the loaded city and its weather in a WeatherModel with zeros for the remaining two
        // arguments and makes it the selected city.
        WeatherManager.CityStore.setSelectedCity(new WeatherModel(got.info.getCity(), got.info, 0, 0));
        return got.info;
    }

    static CameraActivity open() {
        return Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    /** A tap half a second or more after the last one, past the editor's debounce. */
    static void tap(View view) {
        // Letting the looper clock run one second puts the tap well past the half-second debounce
        // since any earlier tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        // Runs the work the click posted, so callers can assert on its result straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View page, int id) {
        TextView view = page.findViewById(id);
        // Returns null when the page has no such view, which the sticker test uses to tell
        // templates apart.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void stickersShowEachTemplateFilledFromTheSelectedCity() throws Exception {
        // Each row holds id, name and then three place parts. For Cape Town, admin_info must read
        // "South Africa . City Bowl" and admin_date_tv "Western Cape / " followed by the formatted
        // date.
        String[][] cities = {{"105", "Cape Town", "South Africa", "City Bowl", "Western Cape"}, {"104", "Tokyo", "Japan", "Chiyoda", "Tokyo"}};
        for (String[] c : cities) {
            WeatherInfo info = selectCity(c[0], c[1]);
            String temp = String.valueOf(info.getCurrent().getTemperature());
            String date = WeatherUtils.formatMonthDay(info.getUpdateTime());
            CameraActivity activity = open();
            // first visit plays the album guide once; the second goes straight to the album button
            View guide = activity.findViewById(R.id.animation_layout);
            // Only the first pass plays the guide animation. On the second the guide is gone and
            // the album button shows, so the guide's seen state outlasts the first activity.
            if (c == cities[0]) {
                assertNotNull(guide.getAnimation());
            } else {
                assertEquals(View.GONE, guide.getVisibility());
                assertEquals(View.VISIBLE, activity.findViewById(R.id.ablum_button).getVisibility());
            }
            ViewPager pager = activity.findViewById(R.id.poster_layer_viewpager);
            RecyclerView strip = activity.findViewById(R.id.post_horizontal_lv);
            assertEquals(6, strip.getAdapter().getItemCount());
            Set<View> pages = new HashSet<>();
            int withCondition = 0, withPlace = 0;
            // Walks the strip from the last item to the first, scrolling each into view so its
            // view holder exists before it is tapped. Each tap must select the matching pager
            // page.
            for (int i = 5; i >= 0; i--) {
                strip.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                tap(strip.findViewHolderForAdapterPosition(i).itemView);
                assertEquals(i, pager.getCurrentItem());
                for (int p = 0; p < pager.getChildCount(); p++) {
                    View page = pager.getChildAt(p);
                    // The pager keeps neighbouring pages alive, so the same view shows up after
                    // several taps; the set makes each page count once.
                    if (!pages.add(page)) continue;
                    // Every template shows the current temperature, whatever else it carries.
                    assertEquals(temp, text(page, R.id.weather_share_temperature_value));
                    String summary = text(page, R.id.weather_summary);
                    if (summary != null) {
                        withCondition++;
                        assertEquals(WeatherUtils.getConditionText(activity, info), summary);
                        assertNotNull(((ImageView) page.findViewById(R.id.weather_status)).getDrawable());
                        assertEquals("°", text(page, R.id.weather_share_temperature_unit));
                    }
                    if (text(page, R.id.admin_info) != null) {
                        withPlace++;
                        assertEquals(c[2] + " . " + c[3], text(page, R.id.admin_info));
                        assertEquals(date, text(page, R.id.weather_share_date));
                    }
                    if (text(page, R.id.admin_date_tv) != null) {
                        assertEquals(c[4] + " / " + date, text(page, R.id.admin_date_tv));
                    }
                }
            }
            // Six distinct page views mean each template was created and checked.
            assertEquals(6, pages.size());
            assertEquals(3, withCondition); // A, StablePosterCard, B
            assertEquals(2, withPlace);     // A, StablePosterCard
            activity.finish();
        }
    }

    /** Answers a gallery pick's query for the picked row's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set what query returns. null yields an empty cursor, like a
         * picked row that no longer exists.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has only the MediaStore DATA column, the file path a pick is resolved to.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (path != null) cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void albumPickBecomesTheZoomableBackground() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picked.getPath();
        // Registering under MediaStore.AUTHORITY sends content-resolver queries for media URIs to
        // Gallery.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Pick";
        // Makes an ACTION_PICK on external images resolve to an activity, so the album button has
        // somewhere to go.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);

        CameraActivity activity = open();
        tap(activity.findViewById(R.id.ablum_button));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Intent picked1 = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
        // The first result resolves to the 30x40 PNG written above and sets it as the background.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked1);
        Gallery.path = null; // a pick whose row is gone keeps the background
        // The second result finds no row, so the 30-pixel width checked below proves the earlier
        // image stayed.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked1);

        ImageView back = activity.findViewById(R.id.back_image);
        assertEquals(30, ((BitmapDrawable) back.getDrawable()).getBitmap().getWidth());
        // MATRIX scaling is what lets the background be moved and zoomed freely.
        assertEquals(ImageView.ScaleType.MATRIX, back.getScaleType());
        assertEquals(View.GONE, activity.findViewById(R.id.ablum_button).getVisibility());
    }

    @Test
    public void saveWritesTheCardAsADatedPng() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        CameraActivity activity = open();
        // Save and Share stay on Robolectric's default screen (320x470 dp), below the 320 dp card
        int height = activity.getWindow().getDecorView().getHeight();
        for (int id : new int[]{R.id.card_save, R.id.weather_share_button}) {
            View button = activity.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            // A button passes if its bottom edge lies inside the window and it was not squeezed
            // below its minimum height. The message prints both figures when it fails.
            assertTrue(at[1] + " + " + button.getHeight() + " > " + height + " or < " + button.getMinimumHeight(),
                    at[1] + button.getHeight() <= height && button.getHeight() >= button.getMinimumHeight());
        }
        tap(activity.findViewById(R.id.card_save));
        assertEquals(activity.getString(R.string.save_card_success), ShadowToast.getTextOfLatestToast());
        // Only files ending in _card_mark.png count, and exactly one must appear after one save.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Mahalo_Weather")
                .listFiles((dir, name) -> name.endsWith("_card_mark.png"));
        assertEquals(1, saved.length);
        // The file name must begin with the first ten characters of formatDateTime for the current
        // time, so a save is named by the day it was made.
        assertTrue(saved[0].getName(), saved[0].getName().startsWith(WeatherUtils.formatDateTime(System.currentTimeMillis()).substring(0, 10)));
        Bitmap card = BitmapFactory.decodeFile(saved[0].getPath());
        // Equal widths show the saved image is the whole card view, not a scaled copy.
        assertEquals(activity.findViewById(R.id.card_root_view).getWidth(), card.getWidth());
    }

    @Test
    public void refusedStoragePermissionSavesNothingAndOffersSettings() throws Exception {
        CameraActivity activity = open();
        tap(activity.findViewById(R.id.card_save));
        // Without the permission, save starts PermissionActivity, which the test builds from that
        // same intent to answer.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        assertEquals(WRITE, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        // Denying the request must leave an explanation dialog up and no save folder on storage.
        asking.onRequestPermissionsResult(1, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.string_allow_access), shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).getMessage().toString().isEmpty());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Mahalo_Weather").exists());
        // Clears earlier starts so the next intent read is the one from the dialog's positive
        // button.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is package: plus the app's package name, which opens this app's own details
        // page.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void shareSavesTheCardAndOpensTheChooserWithIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        CameraActivity activity = open();
        tap(activity.findViewById(R.id.weather_share_button));
        ShadowActivity shadow = shadowOf(activity);
        Intent[] started = new Intent[1];
        // The share does not start its activity during the tap itself. Polling with peek waits for
        // it without taking it off the queue.
        WeatherTestSupport.await(() -> shadow.peekNextStartedActivity() != null);
        started[0] = shadow.getNextStartedActivity();
        assertEquals(PickShareAppActivity.class.getName(), started[0].getComponent().getClassName());

        PickShareAppActivity picker = Robolectric.buildActivity(PickShareAppActivity.class, started[0]).setup().get();
        Intent chooser = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and the card travels as
        // its EXTRA_STREAM URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            // Opening the shared URI through the content resolver and decoding it proves the
            // stream holds the full-width card.
            assertEquals(activity.findViewById(R.id.card_root_view).getWidth(), BitmapFactory.decodeStream(in).getWidth());
        }
    }
}
