/*
 * Provides inflate factories for the fragment_photo_folder layout. The constructor takes the add
 * button, a TextView and a RecyclerView as arguments, but the class keeps no view fields of its
 * own, so views are reached through the root. The short inflate supplies the default component and
 * defers to the long one.
 */
package app.databinding.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import brariria.calculator.photo.vault.R;

public abstract class FragmentPhotoFolderBinding extends ViewDataBinding {

  protected FragmentPhotoFolderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnAddPhotoFolder, TextView main, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @Deprecated
  public static FragmentPhotoFolderBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // inflateInternal takes the parent and attach flag as given; pass attachToRoot false when a
    // fragment or adapter adds the view itself.
    return ViewDataBinding.<FragmentPhotoFolderBinding>inflateInternal(inflater, R.layout.fragment_photo_folder, root, attachToRoot, component);
  }

  public static FragmentPhotoFolderBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // The default component is read from DataBindingUtil at call time.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

}
