/*
 * Parses the asset's bytes once into a Properties table. Each getter then returns one key's raw
 * text, or null when the key is absent, and leaves parsing to the caller.
 */
package clean;

import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The warm-tip thresholds: asset warmTip.p2 holds them as "key=value" lines.
 */
public class WarmTip implements ConfigData {
    private final Properties values = new Properties();

    public static WarmTip parse(ByteBuffer buffer) {
        WarmTip tip = new WarmTip();
        try {
            // Decoding consumes the buffer and moves its position to the limit, so parsing the
            // same buffer again yields an empty tip. On an IOException the tip keeps whatever
            // lines loaded before it.
            tip.values.load(new StringReader(StandardCharsets.UTF_8.decode(buffer).toString()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tip;
    }

    @Override
    public String getReminderLimit() {
        return values.getProperty("reminder_limit");
    }

    @Override
    public String getTempChangeThreshold() {
        return values.getProperty("temp_change_threshold");
    }

    @Override
    public String getVisibilityThreshold() {
        return values.getProperty("visibility_threshold");
    }

    @Override
    public String getTempRangeThreshold() {
        return values.getProperty("temp_range_threshold");
    }

    @Override
    public String getRefreshInterval() {
        return values.getProperty("refresh_interval");
    }
}
