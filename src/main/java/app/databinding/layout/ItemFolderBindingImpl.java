/*
 * Binds the item_folder view tree, whose root is a FrameLayout. A static table gives image,
 * textFolderName, textPhotoCount and folderMenu the slots 1 to 4, and mapBindings fills a
 * five-slot array from the root. The private constructor casts each slot and passes them in the
 * parent's argument order, then tags the root and marks the binding dirty. executeBindings only
 * clears the flag because the layout binds no data.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import brariria.calculator.photo.vault.R;
import brariria.calculator.photo.vault.widget.SquareImageView;

public  class ItemFolderBindingImpl extends ItemFolderBinding   {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    // views
    private final FrameLayout rootLayout;
    // non-zero while bindings are pending
    private long mDirtyFlags = -1L;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        // Slot numbers must stay aligned with the casts in the private constructor.
        viewsWithIds.put(R.id.image, 1);
        viewsWithIds.put(R.id.textFolderName, 2);
        viewsWithIds.put(R.id.textPhotoCount, 3);
        viewsWithIds.put(R.id.folderMenu, 4);
    }
    public ItemFolderBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Length 5 covers the root at slot 0 and the four mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includedLayouts, viewsWithIds));
    }
    private ItemFolderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // folderMenu is first in the parent's list but sits in bindings[4]; the other three follow
        // in slots 1, 2 and 3.
        super(bindingComponent, root, 0
            , (ImageView) bindings[4]
            , (SquareImageView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            );
        // Slot 0 is always the root view, so its type must match the layout's outer element.
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks dirty and schedules a rebind so executeBindings runs once and zeroes the flag.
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
            // A value of -1 or 1 both read as pending; only zero after executeBindings means up to
            // date.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

}
