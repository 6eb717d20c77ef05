/*
 * Exposes the ad_room FrameLayout of the layout_ad_modern layout as a public field and offers two
 * inflate factories. The three-argument factory fills in the default binding component from
 * DataBindingUtil and delegates to the four-argument form. That form hands the layout id, parent
 * and attach flag to ViewDataBinding.inflateInternal.
 */
package app.databinding.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import brariria.calculator.photo.vault.R;

public abstract class AdModernBinding extends ViewDataBinding {

  /**
   * Final and set once in the constructor, so callers always reach the same container for the life
   * of the binding.
   */
  public final FrameLayout adRoom;

  protected AdModernBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout adRoom) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adRoom = adRoom;
  }

  @Deprecated
  public static AdModernBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    return ViewDataBinding.<AdModernBinding>inflateInternal(inflater, R.layout.layout_ad_modern, root, attachToRoot, component);
  }

  public static AdModernBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // The default component is whatever DataBindingUtil holds at call time, which may be null if
    // none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

}
