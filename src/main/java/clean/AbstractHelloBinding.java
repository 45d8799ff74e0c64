/*
 * Base binding for a layout with a root RelativeLayout and one label. A subclass resolves both
 * views and passes them to the constructor, which keeps them as final public references.
 */
package clean;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractHelloBinding extends ViewDataBinding {

  public final TextView helloLabel;
  public final RelativeLayout rootLayout;

  protected AbstractHelloBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout rootLayout, TextView helloLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.helloLabel = helloLabel;
  }
}
