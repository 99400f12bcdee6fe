/*
 * Shows every image from all media buckets in a grid, lets the user check images up to a cap taken
 * from the "max" extra, and returns the checked images. The grid adapter shares dataList and
 * tempSelectBitmap, so this activity changes those lists in place and then notifies the adapter.
 * Each change to the selection calls showHint or isShowOkBt to relabel the send and preview
 * buttons. Picking a folder in PhotoDialog swaps the grid contents, and images already selected
 * stay selected.
 */
package lib.local.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 这个是进入相册显示所有图片的界面
 */
public class AlbumActivity extends Activity {
	private GridView gridView;
	private AlbumGridViewAdapter gridImageAdapter;
	private TextView photo, cancel, preview;
	private TextView okButton, tv;
    private PhotoDialog photoDialog;

	private ArrayList<ImageItem> dataList;
	private List<ImageBucket> contentList;
	private AlbumHelper helper;
	/**
	 * Selected images in tap order; the adapter holds this same list, so reassigning the field
	 * would leave the adapter on the old list.
	 */
	private ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

    /**
     * Default cap, replaced in initView by the "max" extra, which itself falls back to 5.
     */
    private int max = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_album);
        AppGl.getInstance().addActivity(this);

        // 清除图片缓存
        UniversalImageLoader.clearCache();

        initView();
        initEvent();
        isShowOkBt();
    }

	private void initView() {
        max = getIntent().getIntExtra("max", 5);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		contentList = helper.getImagesBucketList(true);
		dataList = new ArrayList<>();
		// Flattens every bucket into one list so the grid first shows all images together.
		for (int i = 0; i < contentList.size(); i++) {
			dataList.addAll(contentList.get(i).imageList);
		}

		photo = (TextView) findViewById(R.id.photo);
		cancel = (TextView) findViewById(R.id.cancel);
		okButton = (TextView) findViewById(R.id.ok_button);
		preview = (TextView) findViewById(R.id.preview);

		gridView = (GridView) findViewById(R.id.myGrid);
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList, tempSelectBitmap);
		gridView.setAdapter(gridImageAdapter);
		tv = (TextView) findViewById(R.id.myText);
		gridView.setEmptyView(tv);
	}

	private void initEvent() {
		gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(final ToggleButton toggleButton, final int position, boolean isChecked, final ImageView chooseBt) {
			    // At the cap any tap unchecks the cell: if the item was already selected this
			    // deselects it, otherwise a toast names the limit. With max 5 and five chosen,
			    // tapping a sixth image shows 最多可选5张图片, and tapping a chosen one drops the count
			    // to 4/5.
			    if (tempSelectBitmap.size() >= max) {
			        toggleButton.setChecked(false);
                    chooseBt.setVisibility(View.GONE);
			        if (!removeOneData(dataList.get(position))) {
                        TipsToast.show(AlbumActivity.this, "最多可选" + max + "张图片");
                    }
			        return;
                }

				if (isChecked) {
					chooseBt.setVisibility(View.VISIBLE);
					tempSelectBitmap.add(dataList.get(position));
					showHint();
				} else {
					tempSelectBitmap.remove(dataList.get(position));
					chooseBt.setVisibility(View.GONE);
					showHint();
				}

                isShowOkBt();
			}
		});

		okButton.setOnClickListener(new AlbumSendListener());
		cancel.setOnClickListener(new CancelListener());
		photo.setOnClickListener(new PhotoListener());
		preview.setOnClickListener(new PreviewListener());
	}

    /**
     * Removes the item only when it is selected and reports whether it did, which tells the caller
     * that an over-limit tap was a deselect.
     */
    private boolean removeOneData(ImageItem imageItem) {
        boolean ok = false;
        if (tempSelectBitmap.contains(imageItem)) {
			tempSelectBitmap.remove(imageItem);
			showHint();
			ok = true;
		}
        return ok;
    }

    /**
     * Pressed state serves as the disabled look: with nothing selected, both buttons appear
     * pressed and ignore clicks.
     */
    public void isShowOkBt() {
		if (tempSelectBitmap.size() > 0) {
			showHint();
			preview.setPressed(false);
			okButton.setPressed(false);
			preview.setClickable(true);
			okButton.setClickable(true);
		} else {
			showHint();
			preview.setPressed(true);
			okButton.setPressed(true);
			preview.setClickable(false);
			okButton.setClickable(false);
		}
	}

    /**
     * The send label comes from the "send" extra, else 完成, with a count suffix once anything is
     * chosen; send 发送, two chosen and max 5 give 发送(2/5).
     */
    private void showHint() {
        String rt = getIntent().getStringExtra("send");
        int choseNum = tempSelectBitmap.size();
        if (!TextUtils.isEmpty(rt)) {
            if (choseNum > 0) {
                okButton.setText(rt + "(" + choseNum + "/" + max + ")");
            } else {
                okButton.setText(rt);
            }
        } else {
            if (choseNum > 0) {
                okButton.setText("完成(" + choseNum + "/" + max + ")");
            } else {
                okButton.setText("完成");
            }
        }

        if (choseNum > 0) {
            preview.setText("预览(" + choseNum + ")");
        } else {
            preview.setText("预览");
        }
    }

    /**
     * The dialog is created once and reused; show must run before the setters because Dialog
     * builds PhotoDialog's views in onCreate on the first show.
     */
    private void doChose(List<ImageBucket> bucketListData) {
        String title = "选择相册";
        if (photoDialog == null) {
            photoDialog = new PhotoDialog(this, R.style.popup_dialog_style);
        }
        Window win = photoDialog.getWindow();
        win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        win.setWindowManager(mWindowManager, null, null);
        photoDialog.setCanceledOnTouchOutside(true);
        win.setWindowAnimations(R.style.DialogAnimationPreview);
        photoDialog.show();
        photoDialog.setTitleText(title);
        photoDialog.setListAdapterData(bucketListData);
        photoDialog.setListOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes contentList because the dialog was filled with a copy of that
                // same list; dataList is refilled in place for the shared adapter.
                dataList.clear();
                dataList.addAll(contentList.get(position).imageList);
                gridImageAdapter.notifyDataSetChanged();
                photoDialog.dismiss();
            }
        });
    }

    /**
     * Drops the selection before leaving, and without setResult the caller gets RESULT_CANCELED.
     */
    public void onBackPressed() {
        tempSelectBitmap.clear();
        finish();
        super.onBackPressed();
    }

    /**
     * Relabels the buttons and redraws the grid each time the activity comes back into view.
     */
    protected void onResume() {
        super.onResume();
        showHint();
        gridImageAdapter.notifyDataSetChanged();
    }

	@Override
	protected void onPause() {
		helper.clear();
		super.onPause();
	}

	private class CancelListener implements View.OnClickListener {//取消按钮的监听
		public void onClick(View v) {
            // Finishing without setResult leaves the caller with RESULT_CANCELED.
            tempSelectBitmap.clear();
            finish();
		}

	}

	private class PhotoListener implements View.OnClickListener {//相册按钮的监听
		public void onClick(View v) {
            doChose(contentList);
		}
	}

	private class AlbumSendListener implements View.OnClickListener {
		public void onClick(View v) {
            // The selection list itself goes out under "pics", so its items must be serializable
            // for the intent to carry them.
            List<ImageItem> bufList = tempSelectBitmap;
            Intent intent = new Intent();
            intent.putExtra("pics", (Serializable) bufList);
            setResult(RESULT_OK, intent);
            finish();
		}

	}

    private class PreviewListener implements View.OnClickListener {
        public void onClick(View v) {
            // Preview opens only when something is selected; the gallery gets the same list under
            // "pics".
            if (tempSelectBitmap.size() > 0) {
                Intent intent = new Intent(AlbumActivity.this, GalleryActivity.class);
                intent.putExtra("pics", tempSelectBitmap);
                startActivity(intent);
            }
        }
    }

}
