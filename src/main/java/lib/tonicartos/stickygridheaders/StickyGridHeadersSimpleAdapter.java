package lib.tonicartos.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 带分组头的 Grid 适配器：相同 headerId 的连续项属于同一组
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	/** 第 position 项所属分组的 id */
	long getHeaderId(int position);

	/** 第 position 项所属分组的头部 */
	View getHeaderView(int position, View convertView, ViewGroup parent);
}
