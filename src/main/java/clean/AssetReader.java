/*
 * Loads a bundled asset fully into memory as a ByteBuffer positioned at 0.
 */
package clean;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads a bundled asset whole.
 */
public class AssetReader {

    /**
     * The asset's bytes, or null when it is absent or unreadable.
     */
    public static ByteBuffer readAsset(Context context, String name) {
        // try-with-resources closes the stream whether the read succeeds or fails.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            return ByteBuffer.wrap(out.toByteArray());
        } catch (IOException e) {
            // Any I/O failure, not only a missing asset, returns null.
            return null;
        }
    }
}
