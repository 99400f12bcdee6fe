/*
 * A grid whose items are swapped by long-pressing one item and lifting the finger over another.
 * The long-press listener records the picked position. While it is set, onTouchEvent consumes
 * every touch until the finger lifts or the gesture is cancelled. Position 0 can be neither picked
 * nor used as a drop target.
 */
package com.calsabex.vancouver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calsabex.vancouver.adapter.DragAdapter;

/**
 * 可拖动排序的 GridView：长按一个格子（第一个固定不动），拖到另一个格子上松手即交换位置
 */
public class DragGrid extends GridView {

	/**
	 * Picked position, or INVALID_POSITION when no drag is active.
	 */
	private int dragPosition = AdapterView.INVALID_POSITION;

	public DragGrid(Context context) {
		super(context);
		init();
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					// Returning false leaves the long press on the first item unhandled.
					return false;
				}
				dragPosition = position;
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition != AdapterView.INVALID_POSITION) {
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_UP) {
				// Maps the lift point to the item under it, or to INVALID_POSITION over empty
				// space.
				int dropPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
				// Swaps only over a different, non-first item, and only when the adapter is a
				// DragAdapter.
				if (dropPosition != AdapterView.INVALID_POSITION && dropPosition != 0
						&& dropPosition != dragPosition && getAdapter() instanceof DragAdapter) {
					((DragAdapter) getAdapter()).exchange(dragPosition, dropPosition);
				}
				// Cleared after every lift, whether or not a swap happened.
				dragPosition = AdapterView.INVALID_POSITION;
			} else if (action == MotionEvent.ACTION_CANCEL) {
				dragPosition = AdapterView.INVALID_POSITION;
			}
			// While dragging, events are not passed on to the grid, so it neither scrolls nor
			// clicks.
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
