/*
 * Loads the warm-tip config by reading the asset warmTip.p2 through the app context and parsing
 * it. Returns null when the asset read yields no buffer.
 */
package clean;

import android.content.Context;

import java.nio.ByteBuffer;

public class WarmTipConfigLoader extends BaseConfigLoader {

    @Override
    public WarmTip load() {
        Context context = AppContextHolder.getContext();
        return readWarmTipFile(context);
    }

    private static WarmTip readWarmTipFile(final Context context) {
        final ByteBuffer buffer = AssetReader.readAsset(context, "warmTip.p2");
        if (buffer != null) {
            return WarmTip.parse(buffer);
        }
        return null;
    }
}
