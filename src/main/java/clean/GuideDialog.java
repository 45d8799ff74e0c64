/*
 * Builds a padded white-on-dark text tip and shows it under the anchor from the constructor
 * itself, so creating one displays it and the caller keeps it only to dismiss it later.
 */
package clean;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tip shown at once below its anchor view, until dismissed.
 */
public class GuideDialog extends PopupWindow {
    public GuideDialog(Context context, View anchor, String text) {
        TextView tip = new TextView(context);
        tip.setText(text);
        tip.setTextColor(Color.WHITE);
        tip.setBackgroundColor(0xE0333333);
        // 8 dp is converted to pixels for the screen density and used on all four sides.
        int pad = DisplayUtils.dpToPx(context, 8);
        tip.setPadding(pad, pad, pad, pad);
        setContentView(tip);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        showAsDropDown(anchor);
    }
}
