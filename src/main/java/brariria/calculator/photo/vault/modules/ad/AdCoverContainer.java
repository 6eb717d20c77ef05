/*
 * Sizes itself to a fixed ratio, with height equal to width divided by rate, and measures and
 * places only its first child using those same specs. With the default rate of 2, a width of 1080
 * gives a height of 540.
 */
package brariria.calculator.photo.vault.modules.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

//设置比例
public class AdCoverContainer extends ViewGroup {

	public AdCoverContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() == 0)
			return;
		// 让子view的宽高与容器的相等
		View child = getChildAt(0);
		child.layout(0, 0, child.getMeasuredWidth(),
				child.getMeasuredHeight());
	}

	private float rate = 2;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureHeight = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / rate), MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, measureHeight);
		if (getChildCount() == 0)
			return;
		View child = getChildAt(0);
		child.measure(widthMeasureSpec, measureHeight);
	}

	/**
	 * 设置宽高比
	 * 
	 * @param rate
	 */
	public void setRate(float rate) {
		this.rate = rate;
		// Ratios below 1.6 are raised to 1.6, so height stays at most width divided by 1.6; for
		// example, a width of 800 gives at most 500.
		if (rate < 1.6f) {
			this.rate = 1.6f;
		}
		requestLayout();
	}
}
