/*
 * Lists directory listings with a round logo, a display name, tags, a phone number and an optional
 * distance. Tapping the number starts a call straight away through the platform CALL intent. The
 * distance, in metres, is shown as metres or kilometres and is hidden when missing or 20000 or
 * more.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableRow;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.YPListItem;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.widget.FontCategoryTextView;

import java.text.DecimalFormat;
import java.util.List;

public class YPListAdapter extends BaseAdapter {
    private Activity activity;
    private List<YPListItem> list;
    

    public YPListAdapter(Activity activity, List<YPListItem> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
       
        Holder h;
        if (convertView == null) {
            h = new Holder();
            convertView = activity.getLayoutInflater().inflate(R.layout.yp_list_item, null);
            h.logo= (ImageView) convertView.findViewById(R.id.yp_list_item_img);
            h.name = (FontCategoryTextView) convertView.findViewById(R.id.yp_list_item_name);
            h.content = (FontCategoryTextView) convertView.findViewById(R.id.yp_list_item_content);
            h.tel = (FontCategoryTextView) convertView.findViewById(R.id.yp_list_item_tel);
            h.distance = (FontCategoryTextView) convertView.findViewById(R.id.yp_list_item_distance);
            h.tableRow= (TableRow) convertView.findViewById(R.id.yp_list_item_distance_row);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        
        final YPListItem item=list.get(position);
        
        UniversalImageLoader.loadNetRoundPic(item.getLogo(), h.logo, R.drawable.pic_news_placeholder);
        // The app title is preferred, and the plain title is used only when the app title is
        // empty.
        if (TextUtils.isEmpty(item.getApptitle())) {
            h.name.setText(item.getTitle());
        } else {
            h.name.setText(item.getApptitle());
        }
        if (!TextUtils.isEmpty(item.getTags())) {
            // The last character of the tags string is dropped, which assumes it ends with a
            // separator. Example: "Dental,Clinic," shows as "Dental,Clinic".
            h.content.setText(item.getTags().substring(0, item.getTags().length()-1));
        } else {
            h.content.setText("");
        }
        h.tel.setText(item.getTel());
        h.tel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials immediately instead of opening the dialer. The number is used
                // as stored, after "tel:".
                Intent phone=new Intent("android.intent.action.CALL", Uri.parse("tel:"+item.getTel()));
                activity.startActivity(phone);
            }
        });
        if (!TextUtils.isEmpty(item.getDis())) {
            // Distance is in metres. From 20000 up, the row is hidden; below 1000, it is floored
            // to whole metres, so 845.7 becomes "845m".
            if (Double.parseDouble(item.getDis()) <20000.0) {
                h.tableRow.setVisibility(View.VISIBLE);
                if (Double.parseDouble(item.getDis())<1000.0) {
                    h.distance.setText((int)Math.floor(Double.parseDouble(item.getDis()))+"m");
                } else {
                    // From 1000 to under 20000 the distance is converted to km with one decimal.
                    // Example: 12345 becomes 12.345, formatted as "12.3km". The pattern omits a
                    // leading zero, but the value here is never below 1.
                    DecimalFormat df = new DecimalFormat("###.0");
                    h.distance.setText(df.format(Double.parseDouble(item.getDis())/1000.0) + "km");
                }
               
           } else {
               h.tableRow.setVisibility(View.GONE);
           }
        } else {
            h.tableRow.setVisibility(View.GONE);
        }
       
        return convertView;
    }
    
    private class Holder {
        ImageView logo;
        FontCategoryTextView name,content,tel,distance;
        TableRow tableRow;
    }

}
