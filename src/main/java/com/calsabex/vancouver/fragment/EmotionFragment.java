/*
 * Shows a paged emoji picker whose taps insert emoji images into an EditText supplied by the host.
 * initView splits the face_emotion_array names into pages of 31 and builds one 8-column GridView
 * per page inside the horizontal scroller, sizing cells from the screen width. Each page's
 * GridAdapter adds a delete button as a 32nd cell and resolves bitmaps through getEmotion, which
 * decodes every emoji drawable on first use into the shared emotions map. onStart reuses the
 * imageWidth and density computed in initView, so onCreateView must have run first.
 */
package com.calsabex.vancouver.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.widget.EmotionHorizontalScroller;
import com.calsabex.vancouver.widget.EmotionIndexControlView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages hold 31 emojis plus one delete cell, so 32 cells fill the 4 rows of 8 columns exactly.
 */
public class EmotionFragment
extends Fragment
{
	private final String TAG = EmotionFragment.class.getSimpleName();

	private static final int PAGE_EMOTION_NUM = 31;
	private static final int EMOTION_ROW = 4;
	/**
	 * Character cap on the whole comment text; an emoji is refused if its name would push the text
	 * past it.
	 */
	private static final int INPUT_TEXT_MAX = 100;

	private EmotionHorizontalScroller mScroller;
	private EmotionIndexControlView mControl;

	private LinearLayout faceArea;

	/**
	 * Target of emoji inserts and delete key events; both are skipped while it is null, so the
	 * host must call setmEditComment.
	 */
	private EditText mEditComment;
	
	/**
	 * Screen density and cell side in pixels, set in initView and reused by the adapters and
	 * onStart.
	 */
	private float density;
	private int imageWidth;
	
	private TextView descText;
	
	/**
	 * Cache from emoji name to decoded bitmap, filled all at once by getEmotion and emptied by
	 * releaseFaceEmotions.
	 */
	private HashMap<String, Bitmap> emotions = new HashMap<String, Bitmap>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		faceArea = (LinearLayout) inflater.inflate(R.layout.layout_emotion_view, null);
		initView();
		return faceArea;
	}
	
	public void setmEditComment(EditText mEditComment) {
		this.mEditComment = mEditComment;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Panel height is the four grid rows plus 30dp for the page indicator below the scroller,
		// against only 3dp of padding in the scroller height; e.g. imageWidth 67 at density 2
		// gives (67+10)*4+60 = 368px.
		faceArea.getLayoutParams().height = (imageWidth + Math.round(5 * density)) * EMOTION_ROW + Math.round(30 * density);
		faceArea.requestLayout();
	}

	private void initView() {
		mScroller = (EmotionHorizontalScroller)faceArea.findViewById(R.id.emotion_face_chooser);
		mControl = (EmotionIndexControlView)faceArea.findViewById(R.id.emotion_face_control);
		
		String[] arrays = getResources().getStringArray(R.array.face_emotion_array);

		ArrayList<String[]> list = new ArrayList<String[]>();
		// A new page array is started at every index divisible by 31, so the last page keeps null
		// slots; 70 names give pages of 31, 31 and 8 names, the last with 23 nulls.
		String[] temp = new String[PAGE_EMOTION_NUM];

		for(int i = 0; i < arrays.length; i++) 
		{
			if (i % PAGE_EMOTION_NUM == 0) 
			{
				temp = new String[PAGE_EMOTION_NUM];
				list.add(temp);
				temp[i % PAGE_EMOTION_NUM] = arrays[i];
			} else {
				temp[i % PAGE_EMOTION_NUM] = arrays[i];
			}
		}
		
		density = getResources().getDisplayMetrics().density;
		int width = getResources().getDisplayMetrics().widthPixels - Math.round(20 * density);
		
		// Cell side is the grid width minus its 30dp margins, split over 8 columns, minus 5dp
		// spacing; at 720px wide and density 2, width is 680, (680-60)/8 = 77, and 77-10 = 67px.
		imageWidth = (Math.round(width - 30 * density) / 8) - Math.round(5 * density);
		int scrollerHeight = (imageWidth + Math.round(5 * density)) * EMOTION_ROW + Math.round(3 * density);
		
		for(int i = 0; i < list.size(); i++) {
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scrollerHeight));
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			
			GridView grid = new GridView(getActivity());
			ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
			params.setMargins(Math.round(15 * density), 0, Math.round(15 * density), 0);
			grid.setLayoutParams(params);
			
			grid.setVerticalSpacing(Math.round(5 * density));
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			grid.setGravity(Gravity.CENTER);
			grid.setColumnWidth(imageWidth);
			grid.setNumColumns(8);

			grid.setAdapter(new GridAdapter(list.get(i)));
			
			grid.setPadding(0, Math.round(3 * density), 0, Math.round(3 * density));
			
			layout.addView(grid);
			
			mScroller.addView(layout);
		}
		
		mScroller.getLayoutParams().height = scrollerHeight;
		mScroller.requestLayout();
		
		// Indicator starts at page 0 and is rebound with the current page each time a scroll
		// settles.
		mControl.bindScrollIndexView(mScroller.getChildCount(), 0);
		mScroller.addOnScrollListener(new EmotionHorizontalScroller.OnScrollListener()
		{
			@Override
			public void onViewScrollFinished(int currentPage)
			{
				mControl.bindScrollIndexView(mScroller.getChildCount(), currentPage);
			}

			@Override
			public void onScroll(int scrollX) {
				
			}
		});
		
		descText = new TextView(getActivity());
		descText.setLayoutParams(new ViewGroup.LayoutParams(Math.round(64.4f * density), Math.round(55.35f * density)));
		descText.setTextSize(20f);
		descText.setTextColor(Color.WHITE);
		descText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		descText.setPadding(0, Math.round(8 * density), 0, 0);
		
		descText.setBackgroundResource(R.drawable.sns_recomment);
	}

	public void setVisibility(int visibility) {
		this.faceArea.setVisibility(visibility);
	}

	public int getVisibility() {
		return this.faceArea.getVisibility();
	}

	/**
	 * Any state other than GONE, including INVISIBLE, is switched to GONE.
	 */
	public void toggleVisibility() {
		if (this.faceArea.getVisibility() == View.GONE)
			setVisibility(View.VISIBLE);
		else
			this.faceArea.setVisibility(View.GONE);
	}

	private class GridAdapter extends BaseAdapter 
	{
		private String[] arrays;

		public GridAdapter(String[] arrays) {
			this.arrays = arrays;
		}

		@Override
		public int getCount() {
			// One extra position beyond the names holds the delete button.
			return arrays.length + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 最后一位放一个删除按钮
			if (position == arrays.length) {
				// The delete cell is built fresh each time rather than reused, and sends a single
				// DEL key-down to the edit text, which removes the character or span before the
				// cursor.
				ImageView imageView = new ImageView(parent.getContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setPadding(Math.round(2 * density), Math.round(2 * density), Math.round(2 * density), Math.round(2 * density));
				imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
				imageView.setImageResource(R.drawable.delete_selector);
				
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mEditComment != null) {
							mEditComment.dispatchKeyEvent(new KeyEvent(
									KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						}
					}
				});
				return imageView;
			}
			
			final String name = arrays[position];
			
			if (convertView == null) {
				convertView = new ImageView(parent.getContext());
				ImageView imageView = (ImageView) convertView;
				
				imageView.setImageBitmap(getEmotion(name));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				
				imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
			} else {
				ImageView imageView = (ImageView) convertView;
				imageView.setImageBitmap(getEmotion(name));
			}
			
			convertView.setTag(name);
			
			// Null names are the padding slots of the last page; they are made non-clickable and
			// get no insert listener.
			if (name == null) {
				convertView.setClickable(false);
				
				return convertView;
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ImageView image = (ImageView) v;
					BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
					ImageSpan imageSpan = new ImageSpan(getActivity(), drawable.getBitmap());
					// The span covers the whole name, so the text keeps the emoji name while the
					// bitmap is drawn in its place.
					SpannableString spannableString = new SpannableString(
							name);
					spannableString.setSpan(imageSpan, 0, name.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Insertion happens only if the name fits within INPUT_TEXT_MAX; a 4-character
					// name with 97 characters already present gives 101 and is dropped.
					if (mEditComment != null
							&& name.length()
									+ mEditComment.getEditableText().toString()
											.length() <= INPUT_TEXT_MAX) {
						mEditComment.getEditableText().insert(mEditComment.getSelectionStart(), spannableString);
					}
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Decodes every emoji the first time any is requested, mapping the i-th array name to drawable
	 * "e" + (i + 1), then serves lookups from the map.
	 */
	private Bitmap getEmotion(String key) {
		if (emotions.isEmpty()) {
			Options options = new Options();
			// Sources are treated as xhdpi and scaled to the device dpi, so a 480dpi screen
			// enlarges them by 480/320 = 1.5.
			options.inScaled = true;
			options.inDensity =  DisplayMetrics.DENSITY_XHIGH;
			options.inTargetDensity = AppGl.Ct().getResources().getDisplayMetrics().densityDpi;
			
			String[] arrays = AppGl.Ct().getResources().getStringArray(R.array.face_emotion_array);

			for (int i = 0; i < arrays.length; i++) 
			{
				Bitmap original = BitmapFactory.decodeResource(
						AppGl.Ct().getResources(), 
						AppGl.Ct().getResources().getIdentifier(
								"e" + (i + 1), "drawable", AppGl.Ct().getPackageName()), options);
				emotions.put(arrays[i], original);
			}
		}
		
		return emotions.get(key);
	}
	
	/**
	 * After clearing, the next getEmotion call decodes the whole set again.
	 */
	public void releaseFaceEmotions() {
		emotions.clear();
	}
}
