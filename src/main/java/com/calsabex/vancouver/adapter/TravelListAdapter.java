/*
 * Lists travel events, one row per item, showing title, category, tags, a short date range, poster
 * and the date of the last update. The range is shown only when both start and end parse as
 * yyyy-MM-dd. The update date is built from a Unix time in seconds.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.EventListItem;
import com.calsabex.vancouver.widget.FontCategoryTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TravelListAdapter extends BaseAdapter {
   private Activity activity;
   private List<EventListItem> list;
   
    
    public TravelListAdapter(Activity activity, List<EventListItem> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, though getItem and getView still index the list
        // directly.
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
            convertView = activity.getLayoutInflater().inflate(R.layout.travel_list_item, null);
            h.name=  (FontCategoryTextView) convertView.findViewById(R.id.travel_list_name);
            h.kind= (FontCategoryTextView) convertView.findViewById(R.id.travel_list_kind);
            h.address= (FontCategoryTextView) convertView.findViewById(R.id.travel_list_address);
            h.time= (FontCategoryTextView) convertView.findViewById(R.id.travel_list_time);
            h.person= (FontCategoryTextView) convertView.findViewById(R.id.travel_list_person);
            h.addtime = (FontCategoryTextView) convertView.findViewById(R.id.travel_list_addtime);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        final EventListItem item=list.get(position);
        h.name.setText(item.getTitle());
        h.kind.setText(item.getCategoryname());
        // Tags are shown with every comma removed, so "hiking,lake" reads "hikinglake".
        h.address.setText(item.getTags().replaceAll(",", ""));
        // Cleared first so a recycled row keeps no old range when this item's dates are missing or
        // do not parse.
        h.time.setText("");
        if (!TextUtils.isEmpty(item.getStarttime())&&!TextUtils.isEmpty(item.getEndtime())) {
            Date start = null, end = null;
            // Both times must match yyyy-MM-dd. If either fails to parse, its Date stays null and
            // the range is left blank.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            try {
                start = df.parse(item.getStarttime());
                end = df.parse(item.getEndtime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (start != null && end != null) {
            // The range drops the year and shows month.day for both ends, joined by "-".
            DateFormat sdf = new SimpleDateFormat("MM.dd");
            String start_s = sdf.format(start);
            String end_s = sdf.format(end);
            h.time.setText(start_s + "-" + end_s);
            }
        }
        h.person.setText(item.getPoster());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        // updatetime is in seconds since the epoch, so it is multiplied by 1000 for Date's
        // milliseconds and formatted as yyyy.MM.dd in the device time zone.
        String date = sdf.format(new Date(Long.parseLong(item.getUpdatetime()) * 1000));
        h.addtime.setText(date);
        return convertView;
    }
    
    private class Holder {
        FontCategoryTextView name, kind, address, time, person, addtime;
    }

}
