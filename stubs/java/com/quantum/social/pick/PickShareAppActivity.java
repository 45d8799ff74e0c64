// Stand-in for the in-house share-target picker (com.quantum.social.pick), which cannot be had:
// it opens the system share chooser with the image instead of its own list.
package com.quantum.social.pick;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares one image file through the system chooser. When the user picks an app, the result is
 * RESULT_OK with "from_source", "to_destination" (the app's package) and "file_type".
 */
public class PickShareAppActivity extends Activity {
    static final String EXTRA_PATH = "share_file_path";
    private static final String ACTION_CHOSEN = "com.quantum.social.pick.CHOSEN";

    private final BroadcastReceiver chosenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ComponentName target = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
            if (target == null) return;
            PickShareAppActivity.this.setResult(RESULT_OK, new Intent().putExtra("from_source", "weather_card")
                    .putExtra("to_destination", target.getPackageName())
                    .putExtra("file_type", "image"));
        }
    };

    public static Intent createIntent(Context context, String filePath) {
        return new Intent(context, PickShareAppActivity.class).putExtra(EXTRA_PATH, filePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(ACTION_CHOSEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(chosenReceiver, filter, RECEIVER_NOT_EXPORTED);
        else registerReceiver(chosenReceiver, filter);
        if (savedInstanceState != null) return; // the chooser is already open
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".pick.fileprovider",
                new File(getIntent().getStringExtra(EXTRA_PATH)));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent chosen = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_CHOSEN).setPackage(getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        startActivityForResult(Intent.createChooser(send, null, chosen.getIntentSender()), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(chosenReceiver);
        super.onDestroy();
    }
}
