// Stand-in for androidx.databinding.DataBindingComponent (data-binding runtime, not served here):
// the component handed to generated bindings; the app's bindings bind no adapters through it.
package androidx.databinding;

public interface DataBindingComponent {
}
