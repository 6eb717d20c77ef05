/*
 * Declares the binding for the layout_photo_view layout, exposing its PhotoView in a public final
 * field set by the constructor. The three-argument inflate fills in the default component from
 * DataBindingUtil and delegates to the four-argument form, which calls
 * ViewDataBinding.inflateInternal.
 */
package app.databinding.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.chrisbanes.photoview.PhotoView;

import brariria.calculator.photo.vault.R;

public abstract class PhotoViewBinding extends ViewDataBinding {

  /**
   * A PhotoView from the PhotoView library, typed so callers can use its methods without a cast.
   */
  public final PhotoView photoView;

  protected PhotoViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PhotoView photoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.photoView = photoView;
  }

  @Deprecated
  public static PhotoViewBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Parent and attach flag are passed through as given.
    return ViewDataBinding.<PhotoViewBinding>inflateInternal(inflater, R.layout.layout_photo_view, root, attachToRoot, component);
  }

  public static PhotoViewBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // The default component may be null if none was set in DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

}
