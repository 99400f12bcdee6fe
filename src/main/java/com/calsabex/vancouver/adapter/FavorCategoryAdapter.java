/*
 * Lists saved category favourites with their title, category name and the date they were added.
 * Tapping a row's phone icon opens a call dialog for that favourite. Rows are recycled through a
 * view holder.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.CategoryFavor;
import com.calsabex.vancouver.db.CategoryTelDBAction;
import com.calsabex.vancouver.widget.TelDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FavorCategoryAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<CategoryFavor> list;
    private CategoryTelDBAction dbAction;

    public FavorCategoryAdapter(Activity activity, ArrayList<CategoryFavor> list) {
        this.activity = activity;
        this.list = list;
        dbAction = CategoryTelDBAction.getInstance(activity);
    }

    @Override
    public int getCount() {
        // The list is used directly, so it must not be null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder h = null;
        if (null == view) {
            h = new Holder();
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.category_favor_item, null);
            h.tel = (ImageView) view.findViewById(R.id.category_favor_tel);
            h.tittle = (TextView) view.findViewById(R.id.category_favor_tittle);
            h.kind = (TextView) view.findViewById(R.id.category_favor_kind);
            h.time = (TextView) view.findViewById(R.id.category_favor_time);
            view.setTag(h);
        } else {
            h = (Holder) view.getTag();
        }
        final CategoryFavor categoryFavor = (CategoryFavor) getItem(position);

        h.tittle.setText(categoryFavor.getTitle());
        h.kind.setText(categoryFavor.getCategoryname());
        // addtime is in seconds. Appending "" turns it into a string for parseLong, and
        // multiplying by 1000 gives milliseconds; for example 86400 becomes 86400000, one day
        // after the epoch.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String date = sdf.format(new Date(Long.parseLong(categoryFavor
                .getAddtime() + "") * 1000));
        h.time.setText(date);
        h.tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when the favourite has a phone number. It receives the
                // item id as a string and an empty last argument.
                if (!TextUtils.isEmpty(categoryFavor.getTel())) {
                    new TelDialog(activity, categoryFavor.getTel(), categoryFavor,
                            categoryFavor.getItemid() + "", "");
                }
            }
        });
        return view;
    }

    private class Holder {
        private ImageView tel;
        private TextView tittle;
        private TextView kind;
        private TextView time;
    }

}
