/*
 * Concrete binding for the hello layout. mapBindings splits the inflated tree into two slots, the
 * root layout and the label, and the constructor passes them to AbstractHelloBinding. It declares
 * no variables or observed fields, so a rebind only clears the dirty flag.
 */
package clean;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zero.weather.R;

public class HelloBinding extends AbstractHelloBinding {

    private static final IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Starts at -1 so hasPendingBindings reports true before the first executeBindings.
     * invalidateAll later sets only the single bit 0x1.
     */
    private long mDirtyFlags = -1;


    static {
        // The view with this id lands at index 1 of the bindings array. Index 0 is the root.
        sViewsWithIds.put(R.id.hello_label, 1);
    }

    public HelloBinding(DataBindingComponent bindingComponent, View root) {
        // 2 is the slot count: the root plus the one tagged label.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private HelloBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (RelativeLayout) bindings[0]
                , (TextView) bindings[1]
                );
        rootLayout.setTag(null);
        // setRootTag stores this binding on the root view, so the binding can be found from that
        // view afterwards.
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
    }
}
