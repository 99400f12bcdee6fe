/*
 * Lets the user type a search term and returns it to the calling screen. The field takes focus and
 * opens the keyboard at start. Pressing the keyboard's search action with a non-empty term
 * finishes with RESULT_OK and the term under "skey". Back and cancel finish without setting a
 * result.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.widget.TipsToast;

public class YPSearchActivity extends Activity implements View.OnClickListener {
    private static final String TAG = YPSearchActivity.class.getSimpleName();

    private ImageView back;
    private EditText editText;
    private ImageView del;
    private TextView cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yp_search);
        AppGl.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.yp_search_back);
        back.setOnClickListener(this);
        del = (ImageView) findViewById(R.id.yp_search_text_del);
        del.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.yp_search_text);
        cancel = (TextView) findViewById(R.id.yp_search_cancel);
        cancel.setOnClickListener(this);

        initListener();

        //弹出软键盘
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText,
                InputMethodManager.SHOW_FORCED);
    }

    private void initListener() {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty field shows a prompt for any editor action; a non-empty field only
                // reacts to the search action.
                if (editText.getText().length()>0){
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        Intent intent = new Intent();
                        intent.putExtra("skey", editText.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    TipsToast.show(YPSearchActivity.this,"请输入搜索内容");
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.yp_search_back:
                finish();
                break;
            case R.id.yp_search_text_del:
                // Clears the field but keeps the screen open.
                editText.setText("");
                break;
            case R.id.yp_search_cancel:
                finish();
                break;
            default:
                break;
        }
    }
}
