/*
 * Binds the layout_photo_view view tree, whose root is a FrameLayout. A static table maps
 * photoView to slot 1, and mapBindings fills a two-slot array from the root. The private
 * constructor casts slot 1 to PhotoView for the parent, tags the root and marks the binding dirty.
 * executeBindings only clears that flag, since no data is bound, and hasPendingBindings reports
 * whether it is still set.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.chrisbanes.photoview.PhotoView;

import brariria.calculator.photo.vault.R;

public  class PhotoViewBindingImpl extends PhotoViewBinding   {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    // views
    private final FrameLayout rootLayout;
    // non-zero while bindings are pending
    private long mDirtyFlags = -1L;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        // Slot 1 must match the bindings[1] cast in the private constructor.
        viewsWithIds.put(R.id.photoView, 1);
    }
    public PhotoViewBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Length 2 is the root at slot 0 plus the mapped PhotoView.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includedLayouts, viewsWithIds));
    }
    private PhotoViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (PhotoView) bindings[1]
            );
        // Slot 0 is the root FrameLayout; its tag is cleared so setRootTag can store this binding
        // there.
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the flag and schedules a rebind; the first executeBindings brings it back to zero.
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
                // Resets to zero so hasPendingBindings reports false until the next invalidateAll.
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

}
