/*
 * Events a swipe list reports: rows starting, moving, opening and closing, front or back view
 * clicks, dismissals, choice mode changes, and reaching the first or last item. onChangeSwipeMode
 * returns an int for a position.
 */
package lib.fortysevendeg.swipelistview;

public interface SwipeListViewListener {
	public void onOpened(int position, boolean toRight);
	public void onClosed(int position, boolean fromRight);
	public void onListChanged();
	public void onMove(int position, float x);
	public void onStartOpen(int position, int action, boolean right);
	public void onStartClose(int position, boolean right);
	public void onClickFrontView(int position);
	public void onClickBackView(int position);
	public void onDismiss(int[] reverseSortedPositions);
	
	public int onChangeSwipeMode(int position);
		
	public void onChoiceChanged(int position, boolean selected);
	public void onChoiceStarted();
	public void onChoiceEnded();
	public void onFirstListItem();
	public void onLastListItem();
}
