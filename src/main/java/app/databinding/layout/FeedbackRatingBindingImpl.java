/*
 * Binds the layout_feedback_rating view tree to its parent class fields. A static table gives each
 * named view a slot from 1 to 5, and mapBindings fills a six-slot array from the root. The private
 * constructor casts each slot to its widget type and passes the views to the parent in that
 * class's argument order. It then tags the root and marks the binding dirty; executeBindings only
 * clears that flag, as nothing is bound to data.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import brariria.calculator.photo.vault.R;

public  class FeedbackRatingBindingImpl extends FeedbackRatingBinding   {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    // views
    private final ConstraintLayout rootLayout;
    // non-zero while bindings are pending
    private long mDirtyFlags = -1L;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        // Slot numbers here decide which array index each view lands in; changing one means
        // changing the matching cast below.
        viewsWithIds.put(R.id.ratingBar, 1);
        viewsWithIds.put(R.id.ratingTitle, 2);
        viewsWithIds.put(R.id.ratingDesc, 3);
        viewsWithIds.put(R.id.btnRatingPlayNotNow, 4);
        viewsWithIds.put(R.id.btnRate, 5);
    }
    public FeedbackRatingBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Length 6 is the root at slot 0 plus the five mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includedLayouts, viewsWithIds));
    }
    private FeedbackRatingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order follows the parent constructor, not slot order: btnRate comes first but lives in
        // bindings[5], and ratingBar comes third from bindings[1].
        super(bindingComponent, root, 0
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            , (RatingBar) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            );
        // Slot 0 is always the root view of the layout, here a ConstraintLayout.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Starts dirty so the first scheduled pass runs executeBindings and brings the flag to
        // zero.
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
            // Any non-zero value, including the initial -1, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

}
