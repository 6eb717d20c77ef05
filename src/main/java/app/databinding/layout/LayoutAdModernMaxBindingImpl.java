/*
 * Binds the layout_ad_modern_max view tree, whose root is a FrameLayout. A static table maps
 * ad_room to slot 1, and mapBindings fills a two-slot array from the root. The private constructor
 * passes slot 1 to the parent, tags the root and marks the binding dirty. The outer pager binding
 * calls invalidateAll and executeBindings on it, and executeBindings only clears the flag since no
 * data is bound.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import brariria.calculator.photo.vault.R;

public  class LayoutAdModernMaxBindingImpl extends LayoutAdModernMaxBinding   {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    // views
    private final FrameLayout rootLayout;
    // non-zero while bindings are pending
    private long mDirtyFlags = -1L;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        // Slot 1 is read back as bindings[1] in the private constructor.
        viewsWithIds.put(R.id.ad_room, 1);
    }
    public LayoutAdModernMaxBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Length 2 is the root at slot 0 plus ad_room at slot 1.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includedLayouts, viewsWithIds));
    }
    private LayoutAdModernMaxBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[1]
            );
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Also called again by the outer pager binding's invalidateAll, which resets this flag to
        // 1 and reschedules.
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
                // Clearing this flag is what lets the outer binding's hasPendingBindings return
                // false.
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
