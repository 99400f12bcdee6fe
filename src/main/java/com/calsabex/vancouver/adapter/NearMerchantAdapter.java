/*
 * Lists nearby merchants in the catering_list_item layout, reusing rows through a Holder kept as
 * the view tag. Each row shows a rounded logo, an HTML-rendered title, the category followed by
 * the tags, and a formatted distance. The rating bar and comment views that the layout also holds
 * are always hidden here. A null list counts as empty.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.NearMerchant;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.widget.FontCategoryTextView;

import java.text.DecimalFormat;
import java.util.List;

public class NearMerchantAdapter extends BaseAdapter{

	private Activity activity;
	
	private List<NearMerchant> list;

	public NearMerchantAdapter(Activity activity, List<NearMerchant> list) {
		super();
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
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
	public View getView(int position, View contentView, ViewGroup parent) {
		Holder h;
		if(contentView==null){
			h=new Holder();
			contentView=activity.getLayoutInflater().inflate(R.layout.catering_list_item, null);
			h.logo=(ImageView) contentView.findViewById(R.id.catering_list_item_img);
			h.name=(FontCategoryTextView) contentView.findViewById(R.id.catering_list_item_name);
			h.ratingBar=(RatingBar) contentView.findViewById(R.id.catering_list_item_ratingbar);
			h.tag=(FontCategoryTextView) contentView.findViewById(R.id.catering_list_item_tag);
			h.comment=(FontCategoryTextView) contentView.findViewById(R.id.catering_list_item_comment);
			h.distance=(FontCategoryTextView) contentView.findViewById(R.id.catering_list_item_distance);
			contentView.setTag(h);
		}else{
			h=(Holder) contentView.getTag();
		}
		NearMerchant item=list.get(position);
		// The round-image variant of the loader is used for logos, with the news placeholder shown
		// until the image arrives.
		UniversalImageLoader.loadNetRoundPic(item.getLogo(),h.logo,R.drawable.pic_news_placeholder);
		// Html.fromHtml renders any markup in the title instead of showing raw tags.
		h.name.setText(Html.fromHtml(item.getApptitle().toString()));
		h.ratingBar.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the comment's space in the layout, so rows stay
		// aligned.
		h.comment.setVisibility(View.INVISIBLE);
		// Comma-separated tags become space-separated, so category "Food" with tags "tea,cake"
		// shows "Food tea cake".
		h.tag.setText(item.getCategoryname()+" "+item.getTags().replaceAll(",", " "));
		if(!TextUtils.isEmpty(item.getDis()+"")){
			// getDis is treated as meters. Under 1000 it is floored, so 523.7 shows "523m".
			if(item.getDis()<1000){
				h.distance.setText((int)Math.floor(item.getDis())+"m");
			}else{
				// The "###.0" pattern always keeps one decimal place, so 2560 meters becomes 2.56
				// km and shows "2.6km".
				DecimalFormat df = new DecimalFormat("###.0"); 
				h.distance.setText(df.format(item.getDis()/1000)+"km");
			}
		}else{
			h.distance.setVisibility(View.GONE);
		}
		
		return contentView;
	}
	
	private class Holder{
		ImageView logo;
		FontCategoryTextView name;
		RatingBar ratingBar;
		FontCategoryTextView tag;
		FontCategoryTextView comment;
		FontCategoryTextView distance;
	}

}
