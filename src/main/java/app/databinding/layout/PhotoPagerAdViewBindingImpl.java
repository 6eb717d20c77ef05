/*
 * Binds the photo_pager_ad_view tree, which includes layout_ad_modern_max. The include table tells
 * mapBindings to build that child binding into slot 1 of a two-slot array, with the root
 * FrameLayout in slot 0. Every call is forwarded to the child: invalidateAll also invalidates it,
 * executeBindings runs it, and hasPendingBindings asks it. This makes the pair rebind and report
 * as one unit.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import brariria.calculator.photo.vault.R;

public  class PhotoPagerAdViewBindingImpl extends PhotoPagerAdViewBinding   {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    // views
    private final FrameLayout rootLayout;
    // non-zero while bindings are pending
    private long mDirtyFlags = -1L;
    static {
        // Sized 2 to match the binding array; includes are declared per parent slot.
        includedLayouts = new ViewDataBinding.IncludedLayouts(2);
        // The root at slot 0 holds one include, layout_ad_modern_max, whose binding is placed in
        // slot 1.
        includedLayouts.setIncludes(0,
            new String[]{"layout_ad_modern_max"},
            new int[]{1},
            new int[]{R.layout.layout_ad_modern_max});
        // No view ids are mapped directly; the only child is reached through the include.
        viewsWithIds = null;
    }
    public PhotoPagerAdViewBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includedLayouts, viewsWithIds));
    }
    private PhotoPagerAdViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1, unlike 0 in the other layouts here, passed to the base class
        // with the included binding.
        super(bindingComponent, root, 1
            , (LayoutAdModernMaxBinding) bindings[1]
            );
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
                mDirtyFlags = 0L;
        }
        // The flag is cleared first, then the child runs its own pending bindings in the same
        // pass.
        ViewDataBinding.executeBindingsOn(adView);
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Uses bit 0x2 rather than 0x1, but any non-zero value still counts as pending.
                mDirtyFlags = 0x2L;
        }
        // Invalidating the child before requestRebind makes the next pass refresh both bindings.
        adView.invalidateAll();
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child keeps the parent reporting true even when its own flag is
        // zero.
        if (adView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

}
