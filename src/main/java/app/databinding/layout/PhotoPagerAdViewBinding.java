/*
 * Declares the binding for photo_pager_ad_view, whose only field is the binding of the included
 * layout_ad_modern_max layout. The constructor registers that child binding as contained, so it
 * follows this binding's lifecycle. The inflate factories pass parent and attach flag to
 * ViewDataBinding.inflateInternal, and the short form supplies the default component.
 */
package app.databinding.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import brariria.calculator.photo.vault.R;

public abstract class PhotoPagerAdViewBinding extends ViewDataBinding {

  /**
   * A binding of the included layout rather than a plain view, so its ad_room container is reached
   * as adView.adRoom.
   */
  public final LayoutAdModernMaxBinding adView;

  protected PhotoPagerAdViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LayoutAdModernMaxBinding adView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adView = adView;
    // Registering the child ties it to this binding's lifecycle; it must run after the field is
    // assigned.
    setContainedBinding(this.adView);
  }

  @Deprecated
  public static PhotoPagerAdViewBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<PhotoPagerAdViewBinding>inflateInternal(inflater, R.layout.photo_pager_ad_view, root, attachToRoot, component);
  }

  public static PhotoPagerAdViewBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // The default component is read from DataBindingUtil when called.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

}
