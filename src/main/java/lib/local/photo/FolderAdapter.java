/*
 * A list adapter for photo folders. Each row shows an ImageBucket's name, its image count and a
 * cover from the first image in its list.
 */
package lib.local.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.image.UniversalImageLoader;

import java.util.List;

/**
 * 相册(文件夹)列表：封面、名称、图片数
 */
public class FolderAdapter extends BaseAdapter {

	private Context context;
	private List<ImageBucket> list;

	public FolderAdapter(Context context, List<ImageBucket> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_select_folder, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.file_image);
			holder.folderName = (TextView) convertView.findViewById(R.id.name);
			holder.fileNum = (TextView) convertView.findViewById(R.id.filenum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageBucket bucket = list.get(position);
		holder.folderName.setText(bucket.bucketName);
		// The count is converted to a String. setText(int) would treat the number as a resource
		// id.
		holder.fileNum.setText(bucket.count + "");
		// Only buckets that have images load a cover. With AlbumHelper's ordering, image 0 is the
		// most recently modified one.
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			UniversalImageLoader.loadLocationPhoto("file://" + bucket.imageList.get(0).getImagePath(), holder.imageView);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView folderName;
		TextView fileNum;
	}
}
