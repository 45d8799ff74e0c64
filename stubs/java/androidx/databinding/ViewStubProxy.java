// Stand-in for androidx.databinding.ViewStubProxy (data-binding runtime, not served here): wraps a
// ViewStub of a binding. The stub's own layout carries no generated binding in this app, so
// getBinding stays null until one is bound.
package androidx.databinding;

import android.view.ViewStub;

public class ViewStubProxy {
    private final ViewStub viewStub;
    private ViewDataBinding containingBinding;
    private ViewDataBinding binding;

    /**
     * Unlike the library, no inflate listener is set, so getBinding stays null.
     */
    public ViewStubProxy(ViewStub viewStub) {
        this.viewStub = viewStub;
    }

    public void setContainingBinding(ViewDataBinding containingBinding) {
        this.containingBinding = containingBinding;
    }

    public ViewDataBinding getBinding() {
        return binding;
    }
}
