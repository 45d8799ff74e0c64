/*
 * Concrete binding for a weather detail layout. mapBindings fills nine slots from the view tree
 * using the static id table. The constructor casts them into AbstractWeatherBinding and wraps the
 * ViewStub in slot 7 in a ViewStubProxy. There are no variables, so executeBindings clears the
 * dirty flags and forwards to the ad stub's own binding once that stub is inflated with one.
 */
package clean;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewStubProxy;

import com.zero.weather.R;

public class WeatherBinding extends AbstractWeatherBinding {

    private static final IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * -1 keeps a binding pending until the first executeBindings.
     */
    private long mDirtyFlags = -1;


    static {
        // Slot numbers must line up with the indexes the constructor reads. Slot 0 is the root
        // ConstraintLayout.
        sViewsWithIds.put(R.id.weather_temp, 1);
        sViewsWithIds.put(R.id.weather_temp_unit_up, 2);
        sViewsWithIds.put(R.id.weather_temp_unit_down, 3);
        sViewsWithIds.put(R.id.weather_code, 4);
        sViewsWithIds.put(R.id.weather_location, 5);
        sViewsWithIds.put(R.id.date_tv, 6);
        sViewsWithIds.put(R.id.native_ad_view_stub, 7);
        sViewsWithIds.put(R.id.weather_detail_exit_btn, 8);
    }

    public WeatherBinding(DataBindingComponent bindingComponent, View root) {
        // 9 slots: the eight tagged views plus the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private WeatherBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[6]
                , new ViewStubProxy((ViewStub) bindings[7])
                , (TextView) bindings[4]
                , (ImageView) bindings[8]
                , (ConstraintLayout) bindings[0]
                , (TextView) bindings[5]
                , (TextView) bindings[1]
                , (ImageView) bindings[3]
                , (ImageView) bindings[2]
                );
        // Links the proxy back to this binding, so the stub's binding belongs to it once the stub
        // is inflated.
        this.nativeAdViewStub.setContainingBinding(this);
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        // The stub's binding stays null until the stub is inflated with a bound layout, so this
        // step is skipped before then. Afterwards, the stub's pending bindings run together with
        // this one.
        if (nativeAdViewStub.getBinding() != null) {
            executeBindingsOn(nativeAdViewStub.getBinding());
        }
    }
}
