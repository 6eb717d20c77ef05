/*
 * Declares the binding for the item_folder layout, a folder entry that shows an image, a folder
 * name, a photo count and a menu icon. Each view is a public final field set once from the
 * constructor. The inflate factories pass parent and attach flag through to
 * ViewDataBinding.inflateInternal, and the short form supplies the default component.
 */
package app.databinding.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import brariria.calculator.photo.vault.R;
import brariria.calculator.photo.vault.widget.SquareImageView;

public abstract class ItemFolderBinding extends ViewDataBinding {

  public final ImageView folderMenu;

  /**
   * Typed as SquareImageView rather than ImageView, so the subclass must cast its array slot to
   * that widget.
   */
  public final SquareImageView image;

  public final TextView textFolderName;

  public final TextView textPhotoCount;

  /**
   * Argument order here fixes which array slot the subclass passes in each position.
   */
  protected ItemFolderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView folderMenu, SquareImageView image, TextView textFolderName, TextView textPhotoCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.folderMenu = folderMenu;
    this.image = image;
    this.textFolderName = textFolderName;
    this.textPhotoCount = textPhotoCount;
  }

  @Deprecated
  public static ItemFolderBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // For list items, callers usually pass the parent and attachToRoot false so the item gets
    // layout params without being added.
    return ViewDataBinding.<ItemFolderBinding>inflateInternal(inflater, R.layout.item_folder, root, attachToRoot, component);
  }

  public static ItemFolderBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // The default component comes from DataBindingUtil and may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

}
