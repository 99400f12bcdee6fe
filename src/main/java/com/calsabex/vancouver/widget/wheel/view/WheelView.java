/*
 * A picker wheel drawn on a Canvas. It shows up to five rows of the adapter's strings with the
 * selected row centred between two grey lines. Vertical drags add to scrollOffset, and each time
 * the offset passes half a row, the selection moves by one and the offset is rebased. Every
 * selection change goes through setCurrentItem, which clamps the index and notifies the registered
 * listeners. When the finger lifts, the offset snaps back to zero.
 */
package com.calsabex.vancouver.widget.wheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动切换当前项，中间一行为选中项
 */
public class WheelView extends View {

	/** 可见的行数 */
	private static final int VISIBLE_ITEMS = 5;

	/**
	 * The view draws nothing and ignores touches while this is null.
	 */
	private WheelAdapter adapter;
	private int currentItem = 0;
	private int itemHeight;
	private float lastY;
	/**
	 * This is the pixel shift of all rows during a drag. It is kept within plus or minus half a
	 * row, and positive values move the rows down.
	 */
	private float scrollOffset;
	private Paint textPaint;
	private Paint linePaint;
	/**
	 * Listeners are called in the order they were added, once for each one-step change.
	 */
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// The row height is 40 dp, so it is 80 px at density 2. The view height is then 5 * 80 =
		// 400 px.
		itemHeight = Math.round(40 * density);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(18 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.BLACK);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(density);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// When a smaller adapter is set, an out-of-range selection is pulled to the last item, or
		// to 0 for an empty adapter. No listener is notified in that case.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// The index is clamped into 0..count-1. For example, setCurrentItem(50) on 10 items
		// selects 9.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		// Listeners fire only on a real change. Setting the current index again neither notifies
		// nor redraws.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height is always five rows, and any height constraint from the parent is ignored.
		// The width takes the size from the spec.
		setMeasuredDimension(width, itemHeight * VISIBLE_ITEMS);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int centerY = getHeight() / 2;
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
		// VISIBLE_ITEMS / 2 is 2, so i runs from -3 to 3. The extra row on each side keeps the
		// edge rows drawn while a drag shifts them partly into view.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			// Row i is placed i row heights from the centre, plus the current drag offset.
			float y = centerY + i * itemHeight + scrollOffset;
			// The centre row is fully opaque and every other row is dimmed to alpha 120.
			textPaint.setAlpha(i == 0 ? 255 : 120);
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y - textOffset, textPaint);
		}
		// The two lines sit half a row above and below the centre and frame the selected row.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			scrollOffset = 0;
			// The parent is stopped from intercepting, so a scrolling container does not take over
			// the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// Example with 80 px rows: a drag down of 100 px exceeds 40, so the selection moves to
			// the previous item and the offset becomes 20. A faster drag can pass several rows in
			// one event, and this loop steps one row at a time.
			while (scrollOffset > itemHeight / 2f && currentItem > 0) {
				setCurrentItem(currentItem - 1);
				scrollOffset -= itemHeight;
			}
			while (scrollOffset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
				setCurrentItem(currentItem + 1);
				scrollOffset += itemHeight;
			}
			// At the first or last item the loops stop. This clamp then limits the overscroll to
			// half a row.
			scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting or cancelling drops any leftover offset, so the rows snap to the selected
			// item.
			scrollOffset = 0;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
}
