/*
 * Maps layout resource ids to data-binding classes for seven layouts. A static table turns each
 * layout id into a local code from 1 to 7, and the single-view getDataBinder switches on that
 * code, checks that the root view's tag names the same layout, and builds the matching binding.
 * Unrecognised layouts produce null. The table is filled once in the static initializer and is
 * only read afterwards.
 */
package app.photo.vault.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import brariria.calculator.photo.vault.R;

import app.databinding.layout.AdModernBindingImpl;
import app.databinding.layout.FeedbackRatingBindingImpl;
import app.databinding.layout.FragmentPhotoFolderBindingImpl;
import app.databinding.layout.ItemFolderBindingImpl;
import app.databinding.layout.LayoutAdModernMaxBindingImpl;
import app.databinding.layout.PhotoPagerAdViewBindingImpl;
import app.databinding.layout.PhotoViewBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class LayoutBindingMapper extends DataBinderMapper {

	/**
	 * Local codes start at 1 so that 0 can never be a valid code.
	 */
	final static int LAYOUT_FRAGMENTPHOTOFOLDER = 1;

	final static int LAYOUT_ITEMFOLDER = 2;

	final static int LAYOUT_LAYOUTADMODERN = 3;

	final static int LAYOUT_LAYOUTADMODERNMAX = 4;

	final static int LAYOUT_LAYOUTFEEDBACKRATING = 5;

	final static int LAYOUT_LAYOUTPHOTOVIEW = 6;

	final static int LAYOUT_PHOTOPAGERADVIEW = 7;

	/**
	 * Keyed by layout resource id, with the local code as the value; sized for the seven entries
	 * added below.
	 */
	private static final SparseIntArray layoutIds = new SparseIntArray(7);

	static {
		layoutIds.put(R.layout.fragment_photo_folder, LAYOUT_FRAGMENTPHOTOFOLDER);
		layoutIds.put(R.layout.item_folder, LAYOUT_ITEMFOLDER);
		layoutIds.put(R.layout.layout_ad_modern, LAYOUT_LAYOUTADMODERN);
		layoutIds.put(R.layout.layout_ad_modern_max, LAYOUT_LAYOUTADMODERNMAX);
		layoutIds.put(R.layout.layout_feedback_rating, LAYOUT_LAYOUTFEEDBACKRATING);
		layoutIds.put(R.layout.layout_photo_view, LAYOUT_LAYOUTPHOTOVIEW);
		layoutIds.put(R.layout.photo_pager_ad_view, LAYOUT_PHOTOPAGERADVIEW);
	}

	/**
	 * Returns the base adapters mapper as the only dependency, in a new single-element list on
	 * each call.
	 */
	@Override
	public List<DataBinderMapper> collectDependencies() {
		ArrayList<DataBinderMapper> result = new ArrayList<>(1);
		result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
		return result;
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId)
	{
		// SparseIntArray.get returns 0 for a missing key, so any layout not put in the table fails
		// the check below and falls through to null.
		int localizedLayoutId = layoutIds.get(layoutId);
		if(localizedLayoutId > 0) {
			// Every known layout requires the root view to carry a tag; an untagged view throws
			// before the switch is reached.
			final Object tag = view.getTag();
			if(tag == null) {
				throw new RuntimeException("view must have a tag");
			}
			switch(localizedLayoutId) {
				case LAYOUT_FRAGMENTPHOTOFOLDER: {
					// The tag must exactly equal the layout path with a "_0" suffix. For example,
					// R.layout.item_folder maps to 2, so the tag must be "layout/item_folder_0";
					// any other tag throws IllegalArgumentException instead of returning null.
					if("layout/fragment_photo_folder_0".equals(tag)) {
						return new FragmentPhotoFolderBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for fragment_photo_folder is invalid. Received: " + tag);
				}
				case LAYOUT_ITEMFOLDER: {
					if("layout/item_folder_0".equals(tag)) {
						return new ItemFolderBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for item_folder is invalid. Received: " + tag);
				}
				case LAYOUT_LAYOUTADMODERN: {
					if("layout/layout_ad_modern_0".equals(tag)) {
						return new AdModernBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for layout_ad_modern is invalid. Received: " + tag);
				}
				case LAYOUT_LAYOUTADMODERNMAX: {
					if("layout/layout_ad_modern_max_0".equals(tag)) {
						return new LayoutAdModernMaxBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for layout_ad_modern_max is invalid. Received: " + tag);
				}
				case LAYOUT_LAYOUTFEEDBACKRATING: {
					if("layout/layout_feedback_rating_0".equals(tag)) {
						return new FeedbackRatingBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for layout_feedback_rating is invalid. Received: " + tag);
				}
				case LAYOUT_LAYOUTPHOTOVIEW: {
					if("layout/layout_photo_view_0".equals(tag)) {
						return new PhotoViewBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for layout_photo_view is invalid. Received: " + tag);
				}
				case LAYOUT_PHOTOPAGERADVIEW: {
					if("layout/photo_pager_ad_view_0".equals(tag)) {
						return new PhotoPagerAdViewBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for photo_pager_ad_view is invalid. Received: " + tag);
				}
			}
		}
		// Reached only for layout ids that are not in the table.
		return null;
	}

	/**
	 * Multi-view variant: returns null for a null or empty array, and checks only the first view's
	 * tag.
	 */
	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId)
	{
		if(view == null || view.length == 0) {
			return null;
		}
		int localizedLayoutId = layoutIds.get(layoutId);
		if(localizedLayoutId > 0) {
			final Object tag = view[0].getTag();
			if(tag == null) {
				throw new RuntimeException("view must have a tag");
			}
		}
		// No binding is constructed here, so every non-throwing path returns null.
		return null;
	}

}
