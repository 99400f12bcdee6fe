/*
 * A grid adapter for choosing photos. Each cell shows a local image, a ToggleButton and a
 * check-mark view that is visible when the image is in the selected list. The adapter only
 * reflects the selection. Toggle clicks are passed to OnItemClickListener along with the toggle,
 * the position, its new checked state and the check-mark view, and the listener must update
 * selectedDataList and the views itself.
 */
package lib.local.photo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.image.UniversalImageLoader;

import java.util.ArrayList;

/**
 * 相册图片格子：每张图右上角一个选择按钮，已选的显示勾选标记
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		/**
		 * The check-mark view is passed along so the listener can show or hide it without a full
		 * rebind.
		 */
		void onItemClick(ToggleButton view, int position, boolean isChecked, ImageView chooseBt);
	}

	private Activity activity;
	private ArrayList<ImageItem> dataList;
	/**
	 * contains() relies on equals, and ImageItem does not override it. The selected list must
	 * therefore hold the same ImageItem instances as dataList for a cell to show as selected.
	 */
	private ArrayList<ImageItem> selectedDataList;
	private OnItemClickListener mOnItemClickListener;

	public AlbumGridViewAdapter(Activity activity, ArrayList<ImageItem> dataList, ArrayList<ImageItem> selectedDataList) {
		this.activity = activity;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The holder keeps the three view lookups on the row, so a recycled cell skips
		// findViewById.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.plugin_camera_select_imageview, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			holder.choosetoggle = (ImageView) convertView.findViewById(R.id.choosedbt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageItem item = dataList.get(position);
		UniversalImageLoader.loadLocationPhoto("file://" + item.getImagePath(), holder.imageView);
		boolean selected = selectedDataList.contains(item);
		// The checked state and the check-mark visibility are set on every bind, because a
		// recycled cell still shows its previous image's state.
		holder.toggleButton.setChecked(selected);
		holder.choosetoggle.setVisibility(selected ? View.VISIBLE : View.GONE);
		// A new listener is attached on every bind. It captures this bind's position, so a
		// recycled toggle reports the image it now shows.
		holder.toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					// The ToggleButton has already flipped its own state before its click listener
					// runs, so isChecked() gives the state after the tap.
					mOnItemClickListener.onItemClick(holder.toggleButton, position,
							holder.toggleButton.isChecked(), holder.choosetoggle);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		ToggleButton toggleButton;
		ImageView choosetoggle;
	}
}
