/*
 * Holds the ad_room FrameLayout of the layout_ad_modern_max layout in a public final field set by
 * the constructor.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class LayoutAdModernMaxBinding extends ViewDataBinding {

  /**
   * Reached by the outer photo pager binding through its adView field.
   */
  public final FrameLayout adRoom;

  protected LayoutAdModernMaxBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout adRoom) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adRoom = adRoom;
  }

}
