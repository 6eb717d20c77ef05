/*
 * Binds the fragment_photo_folder view tree, whose root is a LinearLayout. A static table maps
 * main, btnAddPhotoFolder and recyclerView to slots 1 to 3, and mapBindings fills a four-slot
 * array from the root. The private constructor casts those slots for the parent constructor, tags
 * the root and marks the binding dirty. As no data is bound, executeBindings only resets the flag,
 * and hasPendingBindings reports whether it is still set.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import brariria.calculator.photo.vault.R;

public  class FragmentPhotoFolderBindingImpl extends FragmentPhotoFolderBinding   {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    // views
    private final LinearLayout rootLayout;
    // non-zero while bindings are pending
    private long mDirtyFlags = -1L;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        // Each slot number must match the bindings index read in the private constructor.
        viewsWithIds.put(R.id.main, 1);
        viewsWithIds.put(R.id.btnAddPhotoFolder, 2);
        viewsWithIds.put(R.id.recyclerView, 3);
    }
    public FragmentPhotoFolderBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Length 4 holds the root at slot 0 and the three mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includedLayouts, viewsWithIds));
    }
    private FragmentPhotoFolderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent takes the button first, so slot 2 comes before slot 1 here.
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (TextView) bindings[1]
            , (RecyclerView) bindings[3]
            );
        // Slot 0 is the root LinearLayout; its tag is cleared before setRootTag stores this
        // binding on the root.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Setting the flag and calling requestRebind ensures one pass of executeBindings, which
        // zeroes it.
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
                mDirtyFlags = 0L;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports true until executeBindings has run after the last invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

}
