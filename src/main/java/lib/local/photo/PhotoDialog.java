/*
 * Bottom dialog listing image folders in a ListView backed by a FolderAdapter over the dialog's
 * own list. The views exist only after onCreate, which Dialog runs on the first show, so
 * setTitleText, setListAdapterData and setListOnItemClickListener need a prior show.
 */
package lib.local.photo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsabex.vancouver.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoDialog extends Dialog {
	List<ImageBucket> list;
	ListView lv;
    TextView title;
	FolderAdapter adapter;
	Context mContext;
	AdapterView.OnItemClickListener mOnItemClick;

	public PhotoDialog(Context context) {
		super(context);
		mContext = context;
	}

	public PhotoDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_image_file);
		// Stretches the window to full width and lets its height follow the list content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

    private void initViews() {
		lv = (ListView) findViewById(R.id.fileListView);
        title = (TextView) findViewById(R.id.headerTitle);
        list = new ArrayList<ImageBucket>();
        adapter = new FolderAdapter(mContext, list);
        lv.setAdapter(adapter);
    }

    public void setListOnItemClickListener(AdapterView.OnItemClickListener l) {
        mOnItemClick = l;
        lv.setOnItemClickListener(mOnItemClick);
    }

    /**
     * Copies into the list the adapter already holds, then notifies it; replacing the field would
     * leave the adapter on the old list.
     */
    public void setListAdapterData(List<ImageBucket> list) {
        this.list.clear();
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void setTitleText(String s) {
        title.setText(s);
    }

}
