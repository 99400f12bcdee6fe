package com.calsabex.vancouver.widget.numprogress;

/**
 * Callback receiving the current progress together with the bar's maximum.
 */
public interface OnProgressBarListener {
	
	/**
	 * progress control listener
	 * 
	 * @param progress progress of the current
	 * @param max	total progress of the progress bar
	 */
	void onProgressChange(int progress ,int max);

}
