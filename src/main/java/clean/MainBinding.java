/*
 * Concrete binding for the main weather screen. mapBindings fills an 18-slot array from the
 * inflated view tree, using the id-to-index table built in the static block. The constructor casts
 * each slot to its view type and passes it to AbstractMainBinding. Slot 0 is the root FrameLayout,
 * which is kept in a private field here. With no variables or observed fields, a rebind only
 * clears the dirty flags.
 */
package clean;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import com.taldario.lock.weather.feedui.MxxPagerTitleStrip;
import com.taldario.lock.weather.feedui.MxxViewPager;
import com.taldario.lock.weather.feedui.view.LoadingView;
import com.taldario.lock.weather.feedui.weather.DynamicWeatherView;
import com.zero.weather.R;

public class MainBinding extends AbstractMainBinding {

    private static final IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * The layout's root view from slot 0, which the base class does not expose. Its tag is cleared
     * in the constructor.
     */
    private final FrameLayout rootLayout;
    /**
     * -1 marks every bit dirty, so a binding stays pending until the first executeBindings.
     */
    private long mDirtyFlags = -1;


    static {
        // Each id gets a fixed slot in the bindings array, and the numbers must match the indexes
        // the constructor reads. For example, bar_title at 13 becomes barTitle. Slot 0 is reserved
        // for the root.
        sViewsWithIds.put(R.id.home_root_layout, 1);
        sViewsWithIds.put(R.id.main_dynamicweatherview, 2);
        sViewsWithIds.put(R.id.manual_location, 3);
        sViewsWithIds.put(R.id.tv_date, 4);
        sViewsWithIds.put(R.id.cloud_layout, 5);
        sViewsWithIds.put(R.id.building_layout, 6);
        sViewsWithIds.put(R.id.layer_layout, 7);
        sViewsWithIds.put(R.id.main_viewpager, 8);
        sViewsWithIds.put(R.id.mxxPagerTitleStrip1, 9);
        sViewsWithIds.put(R.id.bottom_cover, 10);
        // The toolbar id is taken from the com.nox R class rather than the app's own R class.
        sViewsWithIds.put(com.nox.R.id.toolbar, 11);
        sViewsWithIds.put(R.id.btnRight2, 12);
        sViewsWithIds.put(R.id.bar_title, 13);
        sViewsWithIds.put(R.id.btnRight, 14);
        sViewsWithIds.put(R.id.loading_layout, 15);
        sViewsWithIds.put(R.id.bye_bye_layout, 16);
        sViewsWithIds.put(R.id.bye_bye_image, 17);
    }

    public MainBinding(DataBindingComponent bindingComponent, View root) {
        // 18 is the 17 tagged views plus the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }

    private MainBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the base constructor's parameter order, not slot order. A wrong
        // index here either throws ClassCastException or binds the wrong view of the same type.
        super(bindingComponent, root, 0
                , (TextView) bindings[13]
                , (LinearLayout) bindings[10]
                , (ImageView) bindings[14]
                , (ImageView) bindings[12]
                , (ImageView) bindings[6]
                , (ImageView) bindings[17]
                , (FrameLayout) bindings[16]
                , (ImageView) bindings[5]
                , (FrameLayout) bindings[1]
                , (ImageView) bindings[7]
                , (LoadingView) bindings[15]
                , (DynamicWeatherView) bindings[2]
                , (MxxViewPager) bindings[8]
                , (ImageView) bindings[3]
                , (MxxPagerTitleStrip) bindings[9]
                , (Toolbar) bindings[11]
                , (TextView) bindings[4]
                );
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Resets the flags to the single dirty bit and schedules a rebind, which will run
            // executeBindings.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }



    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
