/*
 * Declares the binding for layout_feedback_rating, keeping the rate button, the not-now button and
 * the RatingBar as public fields. The constructor also receives the title and description
 * TextViews in its argument list. Both inflate factories pass a null parent and attach false, so
 * callers get an unattached root to place themselves.
 */
package app.databinding.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import brariria.calculator.photo.vault.R;

public abstract class FeedbackRatingBinding extends ViewDataBinding {

  public final TextView btnRate;

  public final TextView btnRatingPlayNotNow;

  public final RatingBar ratingBar;

  protected FeedbackRatingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnRate, TextView btnRatingPlayNotNow, RatingBar ratingBar, TextView ratingDesc,
      TextView ratingTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    // Fields are filled in argument order, which the subclass must match when casting slots of its
    // view array.
    this.btnRate = btnRate;
    this.btnRatingPlayNotNow = btnRatingPlayNotNow;
    this.ratingBar = ratingBar;
  }

  @Deprecated
  public static FeedbackRatingBinding inflate(LayoutInflater inflater,
      Object component) {
    // With a null parent, the inflater cannot build layout params for the root from a parent, so
    // the caller must supply them when adding it.
    return ViewDataBinding.<FeedbackRatingBinding>inflateInternal(inflater, R.layout.layout_feedback_rating, null, false, component);
  }

  public static FeedbackRatingBinding inflate(LayoutInflater inflater) {
    // Uses the current default component from DataBindingUtil, which is null unless one was set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

}
