/*
 * A GridView that, when its adapter implements StickyGridHeadersSimpleAdapter, paints the header
 * of the first visible item over the top of the grid after the children are drawn. It reserves the
 * header's height as top padding so the rows start below it. Positions seen by clicks are the
 * adapter's own, because no header rows are inserted into the data.
 */
package lib.tonicartos.stickygridheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 顶部悬停显示当前分组头的 GridView（适配器实现 StickyGridHeadersSimpleAdapter 时生效），
 * 点击位置即适配器中的位置
 */
public class StickyGridHeadersGridView extends GridView {

	private StickyGridHeadersSimpleAdapter headerAdapter;
	/**
	 * The header view is reused as convertView on every draw and reset whenever the adapter
	 * changes, so a view from one adapter is never handed to another.
	 */
	private View headerView;

	public StickyGridHeadersGridView(Context context) {
		super(context);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		headerAdapter = adapter instanceof StickyGridHeadersSimpleAdapter
				? (StickyGridHeadersSimpleAdapter) adapter : null;
		headerView = null;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Skips drawing when the grid has not been laid out yet or has no items, since there is no
		// first visible item to take a header from.
		if (headerAdapter == null || headerAdapter.getCount() == 0 || getWidth() == 0) {
			return;
		}
		int position = getFirstVisiblePosition();
		headerView = headerAdapter.getHeaderView(position, headerView, this);
		// The header is measured to the grid's exact width at whatever height it needs, then laid
		// out at the top-left of the canvas and drawn over the rows already painted.
		headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = headerView.getMeasuredHeight();
		headerView.layout(0, 0, getWidth(), height);
		headerView.draw(canvas);
		// The padding is only changed when the height differs, because setPadding triggers a new
		// layout and a new draw. Example: a 48 px header sets the top padding to 48 once, and
		// later draws leave it alone.
		if (getPaddingTop() != height) {
			// 给头部留出位置
			setPadding(getPaddingLeft(), height, getPaddingRight(), getPaddingBottom());
		}
	}
}
