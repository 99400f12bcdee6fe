/*
 * Makes ListView rows slide sideways. A horizontal drag past the touch slop is taken away from the
 * rows. On release, a leftward swipe shifts the row's R.id.front view left to reveal R.id.back,
 * and a rightward swipe shifts it back. At most one row is open, because openItem always calls
 * closeOpenedItems first; openedPosition and openedFront record that row. Item clicks, long
 * presses, scrolling and back-view clicks all read this state and report to SwipeListViewListener.
 */
package lib.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calsabex.vancouver.R;

/**
 * 可侧滑的 ListView：列表项布局里 R.id.front 是前景，R.id.back 是滑开后露出的背景（如删除按钮）。
 * 向左滑动(或长按)打开一项，点击前景回调 onClickFrontView，点击露出的背景回调 onClickBackView。
 */
public class SwipeListView extends ListView {

	public static final int SWIPE_MODE_DEFAULT = -1;
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_LEFT = 3;

	private SwipeListViewListener swipeListViewListener;
	/**
	 * Both directions are allowed by default. A row opens on release only under SWIPE_MODE_LEFT or
	 * SWIPE_MODE_BOTH, and SWIPE_MODE_NONE stops a swipe from ever starting.
	 */
	private int swipeMode = SWIPE_MODE_BOTH;
	private int swipeActionLeft;
	private int swipeActionRight;
	private float offsetLeft;
	private long animationTime;
	private boolean swipeOpenOnLongPress = true;

	private int touchSlop;
	private float downX;
	private float downY;
	/**
	 * Adapter position under the last down event, or INVALID_POSITION when the touch fell outside
	 * every row; in that case no swipe starts.
	 */
	private int downPosition = INVALID_POSITION;
	private boolean swiping;
	/**
	 * Position and front view of the single open row; closeOpenedItems clears both together.
	 */
	private int openedPosition = INVALID_POSITION;
	private View openedFront;

	public SwipeListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Set on super, so a click on the open row closes it instead of being reported as a front
		// click.
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == openedPosition) {
					closeOpenedItems();
				} else if (swipeListViewListener != null) {
					swipeListViewListener.onClickFrontView(position);
				}
			}
		});
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (swipeOpenOnLongPress) {
					openItem(position);
					return true;
				}
				return false;
			}
		});
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	public void setSwipeActionRight(int swipeActionRight) {
		this.swipeActionRight = swipeActionRight;
	}

	/** 向左打开后前景仍露出的宽度 */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		this.swipeOpenOnLongPress = swipeOpenOnLongPress;
	}

	/** 关闭已打开的项 */
	public void closeOpenedItems() {
		if (openedFront != null) {
			// Snaps the front view back at once and drops the reference to it.
			openedFront.setTranslationX(0);
			openedFront = null;
		}
		if (openedPosition != INVALID_POSITION) {
			// The position is copied and cleared before the callback, so a listener that calls
			// back into the list sees no row open.
			int position = openedPosition;
			openedPosition = INVALID_POSITION;
			if (swipeListViewListener != null) {
				swipeListViewListener.onClosed(position, true);
			}
		}
	}

	private void openItem(final int position) {
		closeOpenedItems();
		// The child index is the adapter position minus the first visible one. A row scrolled off
		// screen gives null and nothing opens; the previous row is already closed, so no row is
		// left open.
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			return;
		}
		View front = row.findViewById(R.id.front);
		View back = row.findViewById(R.id.back);
		if (front == null) {
			return;
		}
		// Shifts the front left by the row width less offsetLeft. For a 1080 px row with
		// offsetLeft 200, the front moves -880 px and 200 px of it stays visible.
		front.setTranslationX(-(row.getWidth() - offsetLeft));
		openedFront = front;
		openedPosition = position;
		if (back != null) {
			// The listener compares its position with openedPosition when clicked, so a back view
			// that keeps this listener after its row closed reports nothing.
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (swipeListViewListener != null && openedPosition == position) {
						swipeListViewListener.onClickBackView(position);
					}
				}
			});
		}
		if (swipeListViewListener != null) {
			swipeListViewListener.onOpened(position, false);
		}
	}

	/** 列表滚动后打开的那一项已移出或被复用给别的行时，关闭它 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no row open, openedFront is null and nothing happens. Otherwise, a missing row, or
		// a row whose front is a different view, means the open row scrolled away or was reused.
		View row = getChildAt(openedPosition - getFirstVisiblePosition());
		if (openedFront != null && (row == null || row.findViewById(R.id.front) != openedFront)) {
			closeOpenedItems();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Records the start point used by both this method and onTouchEvent, and clears any
		// leftover swipe flag.
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// A swipe needs a row under the down point, horizontal travel beyond the touch slop,
			// and more horizontal than vertical movement. Returning true sends the rest of the
			// gesture to onTouchEvent instead of the row views.
			if (swipeMode != SWIPE_MODE_NONE && downPosition != INVALID_POSITION
					&& Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Repeats the test from onInterceptTouchEvent for moves that reach the list itself.
		if (!swiping && ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - downX;
			if (swipeMode != SWIPE_MODE_NONE && downPosition != INVALID_POSITION
					&& Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				// A copy of the move, marked ACTION_CANCEL, goes to the ListView's own handling so
				// it drops the press, click or scroll it began for this gesture; the copy is then
				// recycled.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
		}
		if (swiping) {
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				float dx = ev.getX() - downX;
				boolean canLeft = swipeMode == SWIPE_MODE_LEFT || swipeMode == SWIPE_MODE_BOTH;
				// A leftward release opens the pressed row unless that row is already open. A
				// rightward release closes whatever is open. Zero movement changes nothing.
				if (dx < 0 && canLeft && downPosition != openedPosition) {
					openItem(downPosition);
				} else if (dx > 0) {
					closeOpenedItems();
				}
				swiping = false;
			}
			// Every event of a swipe is consumed here and never reaches the ListView's handling.
			return true;
		}
		// Keeps the down point current for gestures that arrive here, so the move test above has a
		// start point.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
		}
		return super.onTouchEvent(ev);
	}
}
