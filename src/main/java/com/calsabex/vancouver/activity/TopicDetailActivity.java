/*
 * Shows one forum thread page by page. A background task posts the forum id, topic id, session key
 * and page number to the forum API and parses the JSON with Gson. The UI thread then rebuilds a
 * scroll view of floor items, each rendering its post HTML in its own WebView. The page state
 * (pageIndex, totalcount, hasMoreData) is shared by pull-to-refresh, the seek bar, the
 * previous/next buttons and the reply flow; each path sets pageIndex before starting LoadDataTask,
 * which reads that field and not its argument. A reply bar opens when the layout shrinks for the
 * keyboard, its text is kept as a disk-cached draft keyed by the topic id, and ReplyTask reads
 * that draft's attachments when sending.
 */
package com.calsabex.vancouver.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseFragmentActivity;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.ApprList;
import com.calsabex.vancouver.bean.NewForumItem;
import com.calsabex.vancouver.bean.TopicDetail;
import com.calsabex.vancouver.bean.TopicDetailDraft;
import com.calsabex.vancouver.bean.TopicDetailList;
import com.calsabex.vancouver.bean.TopicPicRes;
import com.calsabex.vancouver.constant.FontSizeType;
import com.calsabex.vancouver.db.ForumDBAction;
import com.calsabex.vancouver.diskcache.DiskLruCacheHelper;
import com.calsabex.vancouver.fragment.EmotionFragment;
import com.calsabex.vancouver.fragment.TopicDetailTpFragment;
import com.calsabex.vancouver.gallery.GalleryAnimationActivity;
import com.calsabex.vancouver.gallery.lib.AnimationRect;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.log.L;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.sharesdk.ShareSDKManager;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.TimeUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.MyScrollView;
import com.calsabex.vancouver.widget.PullToRefreshMyScrollView;
import com.calsabex.vancouver.widget.ResizeLayout;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * 帖子详情页面
 *
 */
public class TopicDetailActivity extends BaseFragmentActivity implements OnClickListener {
    private static final String TAG = "TopicDetailActivity";

    /**
     * What value for the single handler message; arg1 carries BIGGER or SMALLER as computed by the
     * resize listener from the old and new layout heights.
     */
    private static final int MSG_RESIZE = 1;
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;

    private PullToRefreshMyScrollView mPullToRefreshScrollView;
    private MyScrollView scrollView;
    private TextView mTitle;
    private TextView mForum;
    private ResizeLayout resizeLayout;
    private EditText etContent;
    private LinearLayout replayBottomLayout;
    private ImageButton ibFace;
    private ImageButton ibAdd;
    private ImageButton ibAt;
    private TextView tvSend;
    private TextView tvPicNum;

    private LinearLayout bottombar;
    private Button back;
    private Button reply;
    private Button page;
    private Button praise;
    private Button more;
    private Button last;
    private Button next;
    private LinearLayout pageLayout;
    private TextView pagenumTextView;
    private SeekBar seekBar;

    /**
     * Used both to show or hide the soft keyboard and, in onResume and the scroll touch listener,
     * to test whether it is active.
     */
    public InputMethodManager imm;

    /**
     * Topic id from the launching intent; it is also the key under which the reply draft is stored
     * in the disk cache.
     */
    private String tid = null;
    /**
     * Forum of the thread, first taken from the local DB when a fid extra exists, else from the
     * serialized "forum" extra, and replaced after every load by the forum of the first post.
     */
    private NewForumItem nf = null;

    /**
     * Post chosen through a floor's reply popup; null means doReply sends pid "0", a plain reply
     * to the thread with no quote.
     */
    private TopicDetail topicDetail = null;
    /**
     * Posts of the page currently shown; LoadDataTask clears and refills it on its background
     * thread, and the praise and reply logic read its size.
     */
    private ArrayList<TopicDetail> list = new ArrayList<>();
    private EmotionFragment emoticonFragment;
    private TopicDetailTpFragment tpFragment;

    private LinearLayout contentView;

    /**
     * WebViews of the page on screen, so a theme change can call a JavaScript function in each;
     * cleared at the start of every addContentView.
     */
    private ArrayList<WebView> themeWebviews = new ArrayList<>();

    /**
     * Set true by pull-down and false by the other loaders; the request sends pageIndex either
     * way.
     */
    private boolean isUpdate = true;
    /**
     * Turned false once the loaded page equals the page count, which makes pull-up show a toast
     * instead of loading; only the refresh and page buttons set it back to true.
     */
    private boolean hasMoreData = true;
    /**
     * Posts requested per page; ReplyTask also uses it to work out whether a new reply starts a
     * new page.
     */
    private final int pageSize = 15;

    /**
     * Set after a successful reply so the next fullScroll jumps to the bottom once, where the new
     * reply lands.
     */
    private boolean isReply = false;
    /**
     * Whether the current user has praised the first post; set when their uid is found in the
     * praise list or after a local praise, and it blocks a second praise of the first post.
     */
    private boolean isPraise = false;
    /**
     * Praise entries of floor 1; a local praise inserts the user at index 0 before the praise area
     * is redrawn.
     */
    private List<ApprList> apprLists;
    /**
     * Summary line of the praise area; addPraiseLayout makes a new one on every call, so this
     * always holds the latest.
     */
    private TextView textView;
    /**
     * Post id of floor 1, sent by the bottom-bar praise button.
     */
    private int topicId;
    /**
     * Server reply count plus one, so it counts every post including the first; ReplyTask divides
     * it by pageSize.
     */
    private int topicReply;
    private String sharelink = null;
    private String weburl = null;
    private String title = null;
    /**
     * 1-based page on screen; loaders move it before a request and LoadDataTask then overwrites it
     * with the page index the server reports.
     */
    private int pageIndex = 1;
    private int totalcount = 1;
    private DiskLruCacheHelper diskLruCacheHelper;
    private LinearLayout praiseUserLayout;
    private ForumDBAction forumDBAction;
    private String fid = null;
    /**
     * Item view of floor 1, kept so the bottom-bar praise can redraw the praise area inside it.
     */
    private View view;
    private Animation myAnimation_Scale;
    private String imageUrl = null;
    private int isfavor;
    /**
     * Draft written to the disk cache on each non-blank text change; ReplyTask reads its
     * attachment map back from the cache, not from this object.
     */
    private TopicDetailDraft topicDetailDraft = new TopicDetailDraft();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESIZE:
                    if (msg.arg1 == BIGGER) {
                        L.e(TAG, "BIGGER");
                        if (emoticonFragment.getVisibility() == View.VISIBLE || tpFragment.getVisibility() == View.VISIBLE) {
                            loadReplyCacheValue();
                            replayBottomLayout.setVisibility(View.VISIBLE);
                            etContent.requestFocus();
                        } else {
                            replayBottomLayout.setVisibility(View.GONE);
                            bottombar.setVisibility(View.VISIBLE);
                            etContent.clearFocus();
                        }
                    } else if (msg.arg1 == SMALLER) {
                        L.e(TAG, "SMALLER");
                        // An empty stored uid counts as logged out, so the login screen opens in
                        // place of the reply bar.
                        if (TextUtils.isEmpty(ShareProUtils.getUid(TopicDetailActivity.this))) {
                            startActivity(new Intent(TopicDetailActivity.this, LoginActivity.class));
                        } else {
                            loadReplyCacheValue();
                            replayBottomLayout.setVisibility(View.VISIBLE);
                            bottombar.setVisibility(View.GONE);
                            etContent.requestFocus();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Order matters: the layout must be set before initView finds views, nf and fid must be
     * resolved before initData looks up the forum name, and initEvent must run last because it
     * wires listeners to the views and may start the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        AppGl.getInstance().addActivity(TopicDetailActivity.this);
        forumDBAction = ForumDBAction.getInstance(this);
        diskLruCacheHelper = AppGl.getInstance().getDiskLruCacheHelper();

        fid = getIntent().getStringExtra("fid");
        tid = getIntent().getStringExtra("tid");
        imageUrl = getIntent().getStringExtra("image");
        // A non-empty fid extra wins, and the forum comes from the local DB; otherwise the caller
        // is expected to pass the forum object itself.
        if (!TextUtils.isEmpty(fid)) {
            nf = forumDBAction.searchOneForum(fid);
        } else {
            nf = (NewForumItem) getIntent().getSerializableExtra("forum");
        }


        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        initData();
        initEvent();
    }

    /**
     * Finds every view and both fragments; the title and the content container are inflated
     * without a parent because addContentView attaches them to the scroll view itself.
     */
    private void initView() {
        contentView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_topic_detail_content, null);

        // Only the title TextView is kept from the header layout. Its 40dp top margin matches the
        // margin given to the first floor item on later pages, so the first item starts at the
        // same height on every page.
        mTitle = (TextView) getLayoutInflater().inflate(R.layout.layout_topic_detail_header, null).findViewById(R.id.title);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, UItools.dip2px(this, 40), 0, 0);
        mTitle.setLayoutParams(layoutParams);

        mForum = (TextView) findViewById(R.id.tv_forum_name);
        resizeLayout = (ResizeLayout) findViewById(R.id.resizeLayout);
        etContent = (EditText) findViewById(R.id.et_content);
        replayBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom1);
        ibFace = (ImageButton) findViewById(R.id.ib_face);
        ibAdd = (ImageButton) findViewById(R.id.ib_add);
        ibAt = (ImageButton) findViewById(R.id.ib_at);
        tvSend = (TextView) findViewById(R.id.tv_send);
        tvPicNum = (TextView) findViewById(R.id.tv_picnum);

        bottombar = (LinearLayout) findViewById(R.id.topic_detail_bottombar);
        back = (Button) findViewById(R.id.topic_detail_back);
        praise = (Button) findViewById(R.id.topic_detail_praise);
        reply = (Button) findViewById(R.id.topic_detail_reply);
        page = (Button) findViewById(R.id.topic_detail_page);
        more = (Button) findViewById(R.id.topic_detail_more);
        pageLayout = (LinearLayout) findViewById(R.id.topic_detail_pagelayout);
        pagenumTextView = (TextView) findViewById(R.id.topic_detail_pagelayout_num);
        seekBar = (SeekBar) findViewById(R.id.topic_detail_pagelayout_seek);
        last = (Button) findViewById(R.id.topic_detail_pagelayout_last);
        next = (Button) findViewById(R.id.topic_detail_pagelayout_next);

        emoticonFragment = (EmotionFragment) getSupportFragmentManager().findFragmentById(R.id.emoticonFragment);
        tpFragment = (TopicDetailTpFragment) getSupportFragmentManager().findFragmentById(R.id.picFragment);
        // The emoticon fragment inserts its choices into the reply field.
        emoticonFragment.setmEditComment(etContent);
        etContent.clearFocus();

        mPullToRefreshScrollView = (PullToRefreshMyScrollView) findViewById(R.id.pulltorefresh);
        // Pull-down and pull-up are both enabled, but loading on scroll is off, so a new page only
        // loads on an explicit pull.
        mPullToRefreshScrollView.setPullRefreshEnabled(true);
        mPullToRefreshScrollView.setPullLoadEnabled(true);
        mPullToRefreshScrollView.setScrollLoadEnabled(false);
        scrollView = mPullToRefreshScrollView.getRefreshableView();

        // Hiding the emoticon panel here also asks the keyboard to show.
        setEmotionVisibility(false);
    }

    /**
     * Sets the forum name when fid is found in the local DB, then applies the stored light or
     * night theme to the native views; no WebViews exist yet at this point.
     */
    private void initData() {
        if (forumDBAction.searchOneForum(fid) != null) {
            mForum.setText(forumDBAction.searchOneForum(fid).getFname());
        }
        if (ShareProUtils.isLightTheme(this)) {
            loadLightTheme();
        } else {
            loadNightTheme();
        }
    }

    /**
     * Restores a cached draft into the reply field; with no draft for tid, or a blank one, the
     * field keeps its current text.
     */
    private void loadReplyCacheValue() {
        TopicDetailDraft cacheDraft = (TopicDetailDraft) diskLruCacheHelper.getAsSerializable(tid);
        if (cacheDraft != null && !TextUtils.isEmpty(cacheDraft.getReplyContent())) {
            etContent.setText(cacheDraft.getReplyContent());
        }
    }

    /**
     * Wires every click to this activity's onClick, starts the first load, and installs the
     * refresh, resize, text and touch listeners that drive the reply bar.
     */
    private void initEvent() {
        back.setOnClickListener(this);
        praise.setOnClickListener(this);
        reply.setOnClickListener(this);
        page.setOnClickListener(this);
        more.setOnClickListener(this);
        mForum.setOnClickListener(this);

        ibFace.setOnClickListener(this);
        ibAdd.setOnClickListener(this);
        ibAt.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        last.setOnClickListener(this);
        next.setOnClickListener(this);


        //添加手势监听
        scrollView.setGestureDetector(mGestureDetector);

        // Without a network the screen starts empty until a later pull.
        if (isNet()) {
            mPullToRefreshScrollView.doPullRefreshing(true, 500);
        }
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyScrollView>() {

            // Pull-down moves back one page. From page 3, pageIndex becomes 2 and page 2 loads;
            // the string passed to execute is not read. On page 1 it reloads page 1. With no
            // network both indicators are stopped at once.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
                isUpdate = true;
                hasMoreData = true;
                if (isNet()) {
                    if (pageIndex != 1) {
                        pageIndex -= 1;
                        new LoadDataTask().execute((pageIndex - 1) + "");
                    } else {
                        pageIndex = 1;
                        new LoadDataTask().execute(pageIndex + "");
                    }
                } else {
                    mPullToRefreshScrollView.onPullDownRefreshComplete();
                    mPullToRefreshScrollView.onPullUpRefreshComplete();
                }


            }

            // Pull-up moves forward one page while hasMoreData holds. Both indicators are stopped
            // right away here, and LoadDataTask stops them again when it finishes.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
                isUpdate = false;
                if (hasMoreData) {
                    if (isNet()) {
                        pageIndex += 1;
                        new LoadDataTask().execute(pageIndex + "");
                    }
                } else {
                    TipsToast.show(TopicDetailActivity.this, "没有更多回复");
                }
                mPullToRefreshScrollView.onPullDownRefreshComplete();
                mPullToRefreshScrollView.onPullUpRefreshComplete();
            }

        });

        resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            // A shrinking height maps to SMALLER; a taller or equal height maps to BIGGER, and the
            // handler decides which bars to show.
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change = BIGGER;
                if (h < oldh) {
                    change = SMALLER;
                }

                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                handler.sendMessage(msg);
            }
        });

        etContent.setOnTouchListener(new View.OnTouchListener() {
            // Touching the reply field closes both panels and requests the keyboard; returning
            // false lets the EditText still handle the touch.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setEmotionVisibility(false);
                setPhotoVisibility(false);
                return false;
            }
        });
        etContent.addTextChangedListener(new TextWatcher() {
            // The send label turns black when there is text and gray when the field is empty.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etContent.getText().toString().length() > 0) {
                    tvSend.setTextColor(UItools.getColorById(R.color.black));
                } else {
                    tvSend.setTextColor(UItools.getColorById(R.color.gray));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-blank text is cached, so clearing the field keeps the last non-blank
                // draft on disk; ReplyTask removes it after a successful send.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    topicDetailDraft.setReplyContent(s.toString());
                    diskLruCacheHelper.put(tid, topicDetailDraft);
                }
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            // A touch on the content hides the keyboard, which also empties the reply field, then
            // closes the reply bar, picture panel, page bar and emoticon panel and brings back the
            // bottom bar. Returning false keeps scrolling working.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (imm.isActive()) {
                    hideImmByEt(etContent);
                }

                if (replayBottomLayout.isShown()) {
                    replayBottomLayout.setVisibility(View.GONE);
                    tpFragment.setVisibility(View.GONE);
                    bottombar.setVisibility(View.VISIBLE);
                }

                if (pageLayout.isShown()) {
                    pagenumTextView.setVisibility(View.GONE);
                    pageLayout.setVisibility(View.GONE);
                    bottombar.setVisibility(View.VISIBLE);
                }

                if (emoticonFragment.getVisibility() == View.VISIBLE) {
                    emoticonFragment.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    /**
     * One click handler serves the bottom bar, the reply bar, the page bar and the per-floor
     * buttons; each floor button carries its TopicDetail as the view tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Request code 1 is matched in onActivityResult, which appends the chosen names.
            case R.id.ib_at:
                GoogleAnalyticsUtil.doGoogleActionAnalytics("论坛@");
                Intent intent = new Intent(this, AtUserActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.ib_face:
                // The picture panel is closed first, so at most one of the two panels is open.
                setPhotoVisibility(false);
                if (emoticonFragment.getVisibility() == View.VISIBLE) {
                    setEmotionVisibility(false);
                } else {
                    setEmotionVisibility(true);
                }
                break;
            case R.id.tv_forum_name:

                // The forum screen is told isfav false only when this forum has the default
                // forum's fid. CLEAR_TOP reuses an existing forum screen below this one in the
                // task.
                if (nf != null) {
                    Intent i = new Intent(TopicDetailActivity.this, ForumTopicActivity.class);
                    if (nf.getFid().equals(new NewForumItem().getDefaultForum().getFid())) {
                        i.putExtra("isfav", false);
                    } else {
                        i.putExtra("isfav", true);
                    }

                    i.putExtra("forum", nf);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    TipsToast.show(TopicDetailActivity.this, "未知的版块");
                }

                break;

            case R.id.ib_add:
                setEmotionVisibility(false);
                if (tpFragment.getVisibility() == View.VISIBLE) {
                    setPhotoVisibility(false);
                } else {
                    setPhotoVisibility(true);
                }
                break;
            case R.id.tv_send:
                doReply();
                break;
            case R.id.topic_detail_pagelayout_last:
                // Goes back one page when not on page 1 and within range. Moving the seek bar also
                // runs its change listener, which refreshes the page label.
                if (pageIndex != 1 && pageIndex <= totalcount) {
                    isUpdate = false;
                    hasMoreData = true;
                    pageIndex -= 1;
                    seekBar.setProgress(pageIndex);
                    new LoadDataTask().execute(pageIndex + "");
                } else {
                    TipsToast.show(TopicDetailActivity.this, "已经是第一页了");
                }
                break;
            case R.id.topic_detail_pagelayout_next:
                // Goes forward unless on the last page or when there is only one page. From 2 of
                // 5, pageIndex becomes 3, the seek bar moves to 3, and page 3 loads.
                if (pageIndex != totalcount && totalcount > 1) {
                    isUpdate = false;
                    hasMoreData = true;
                    pageIndex += 1;
                    seekBar.setProgress(pageIndex);
                    new LoadDataTask().execute(pageIndex + "");
                } else {
                    TipsToast.show(TopicDetailActivity.this, "已经是最后一页了");
                }
                break;
            case R.id.topic_detail_back:
                this.onBackPressed();
                break;
            case R.id.topic_detail_praise:
                GoogleAnalyticsUtil.doGoogleActionAnalytics("论坛赞");
                // Praise needs a login session and a loaded page. The user is added locally at the
                // front of the praise list, the old summary line is blanked because
                // addPraiseLayout appends a new one, and the request for topicId is sent after the
                // UI already shows the praise.
                if (TextUtils.isEmpty(ShareProUtils.getLoginSession(this))) {
                    Intent loginIntent = new Intent(TopicDetailActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    if (isPraise) {
                        TipsToast.show(TopicDetailActivity.this, "您已经赞过");
                    } else {
                        if (list != null && list.size() > 0) {
                            Drawable drawable = getResources().getDrawable(
                                    R.drawable.bottom_bar_praised);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            praise.setCompoundDrawables(null, drawable, null, null);
                            myAnimation_Scale = AnimationUtils.loadAnimation(TopicDetailActivity.this, R.anim.my_scale_action);
                            praise.startAnimation(myAnimation_Scale);
                            isPraise = true;
                            TopicDetail topicDetail = list.get(0);
                            ApprList list = new ApprList();
                            list.setUid(ShareProUtils.getUid(TopicDetailActivity.this));
                            list.setUsername(ShareProUtils.getUname(TopicDetailActivity.this));
                            apprLists.add(0, list);
                            textView.setText("");
                            addPraiseLayout(topicDetail, view);
                            new PaiseTask().execute(topicId + "");
                        }
                    }
                }

                break;
            case R.id.topic_detail_reply:
                // Focus plus the keyboard shrink the layout, and the resize handler then opens the
                // reply bar.
                etContent.requestFocus();
                imm.showSoftInput(etContent, 0);
                break;
            case R.id.topic_detail_page:
                pageLayout.setVisibility(View.VISIBLE);
                pagenumTextView.setVisibility(View.VISIBLE);
                bottombar.setVisibility(View.GONE);
                break;
            case R.id.topic_detail_more:
                ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ShareSDKManager.doShare(this, sharelink, clip, tid, isfavor, title, imageUrl);
                break;
            case R.id.tv_delete:
                // isPoster turns floor 1's pid into 0 before the delete request is built.
                TopicDetail t = (TopicDetail) v.getTag();
                doDelete(isPoster(t));
                break;
            case R.id.tv_kill:
                TopicDetail tk = (TopicDetail) v.getTag();
                doKill(isPoster(tk));
                break;
            case R.id.ib_praise:
                // Praise for floors other than 1; the icon changes and the request goes out
                // without checking isPraise, which only guards the first post.
                GoogleAnalyticsUtil.doGoogleActionAnalytics("论坛赞");
                if (TextUtils.isEmpty(ShareProUtils.getLoginSession(this))) {
                    Intent loginIntent = new Intent(TopicDetailActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    myAnimation_Scale = AnimationUtils.loadAnimation(TopicDetailActivity.this, R.anim.my_scale_action);
                    v.startAnimation(myAnimation_Scale);
                    ((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.bottom_bar_praised));
                    TopicDetail tp = (TopicDetail) v.getTag();
                    new PaiseTask().execute(tp.getPid() + "");
                }
                break;
            case R.id.ib_replay:
                // Closes the page bar, requires a stored uid, and records the target post (pid 0
                // for floor 1) so doReply quotes it, then shows the floor popup.
                if (pageLayout.getVisibility() == View.VISIBLE) {
                    pageLayout.setVisibility(View.GONE);
                    pagenumTextView.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    TopicDetail td = (TopicDetail) v.getTag();
                    topicDetail = isPoster(td);
                    showItemPopupWindow(v, td);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a small reply/share popup to the left of the floor's reply button. The popup does not
     * take focus, and the background drawable lets an outside touch dismiss it. Offset example: a
     * button at x=600 with width 48 puts the popup at x=600-192=408, level with the button's top.
     */
    private void showItemPopupWindow(View clickView, final TopicDetail t) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.item_topic_detail_more_popupwindow, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.item_topic_detail_popup_style);

        int[] location = new int[2];
        clickView.getLocationOnScreen(location);

        int offx = location[0] - clickView.getWidth() * 4;
        int offy = location[1];

        popupWindow.showAtLocation(clickView, Gravity.NO_GRAVITY, offx, offy);

        popupView.findViewById(R.id.btn_replay).setOnClickListener(new OnClickListener() {
            // Reply reuses the target stored in topicDetail by the ib_replay click and opens the
            // keyboard.
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                etContent.requestFocus();
                imm.showSoftInput(etContent, 0);
            }
        });

        popupView.findViewById(R.id.btn_share).setOnClickListener(new OnClickListener() {
            // Shares a link to this floor: the web url with the current page as a query and the
            // post id as the fragment, for example page 2 and pid 57 give "?page=2#57" appended.
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ClipboardManager floorClip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                String floorWeburl = weburl + "?page=" + pageIndex + "#" + t.getPid();
                ShareSDKManager.doShare(TopicDetailActivity.this, floorWeburl, floorClip, tid, isfavor, title, imageUrl);
            }
        });
    }

    /**
     * Returns the same object it receives, after setting pid to 0 when the post is floor 1. The
     * change stays on the shared TopicDetail, so later reads of its pid also see 0. A null input
     * comes back as null.
     */
    private TopicDetail isPoster(TopicDetail t) {
        if (t != null) {
            if (t.getId() == 1) {
                t.setPid(0);
            }
        }
        return t;
    }

    /**
     * Clearing the text is part of hiding the keyboard here; the cached draft survives because
     * blank text is never cached.
     */
    private void hideImmByEt(EditText et) {
        et.setText("");
        et.clearFocus();
        imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
    }


    /**
     * Confirmation dialog that back cannot dismiss. Confirming needs a login session and a
     * network, then posts the thread id and post id.
     */
    private void doDelete(final TopicDetail t) {
        new AlertDialog.Builder(this).setTitle("删除帖子").setPositiveButton("删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String sessionkey = ShareProUtils.getLoginSession(TopicDetailActivity.this);
                if (TextUtils.isEmpty(sessionkey)) {
                    TipsToast.show(TopicDetailActivity.this, "请先用社区助手登陆");
                } else {
                    if (isNet()) {
                        new deleteTask().execute(t.getTid(), t.getPid());
                    }
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show().setCancelable(false);
    }

    /**
     * Confirmation dialog for banning the post's author. It checks the stored uid rather than the
     * session, then posts the poster id.
     */
    private void doKill(final TopicDetail t) {
        new AlertDialog.Builder(this).setTitle("封杀帖子").setPositiveButton("封杀", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String usId = ShareProUtils.getUid(TopicDetailActivity.this);
                if (TextUtils.isEmpty(usId)) {
                    TipsToast.show(TopicDetailActivity.this, "请先用社区助手登陆");
                } else {
                    if (isNet()) {
                        new killTask().execute(t.getPosterid() + "");
                    }
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show().setCancelable(false);
    }

    /**
     * Blank or whitespace-only text only shows a toast. With no target the pid is "0"; with one,
     * the pid and its quote text go to ReplyTask, which puts the quote before the body. Without a
     * network nothing is sent.
     */
    private void doReply() {
        emoticonFragment.setVisibility(View.GONE);
        if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
            TipsToast.show(TopicDetailActivity.this, "内容不能为空");
        } else {
            if (isNet()) {
                if (topicDetail == null) {
                    new ReplyTask().execute("0");
                } else {
                    new ReplyTask().execute(topicDetail.getPid() + "", topicDetail.getUse_m_message());
                }
            }
        }
    }


    /**
     * Called after each successful load to show the title and "page/total" on both labels and to
     * size the seek bar. The seek listener is set again on each call, replacing the previous one.
     */
    private void setLoadedValue() {
        mTitle.setText(title);
        page.setText(pageIndex + "/" + totalcount);
        seekBar.setMax(totalcount);
        seekBar.setProgress(pageIndex);
        pagenumTextView.setText(pageIndex + "/" + totalcount);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Loading happens only when the thumb is released, using the pageIndex that
            // onProgressChanged has kept in step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new LoadDataTask().execute(pageIndex + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Keeps pageIndex equal to the thumb position, capped at totalcount, and updates the
            // label while dragging.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pageIndex = seekBar.getProgress();
                if (pageIndex > totalcount) {
                    pageIndex = totalcount;
                }
                pagenumTextView.setText(pageIndex + "/" + totalcount);
            }
        });
    }

    /**
     * Rebuilds the whole content area for one page. fid and the forum label are refreshed from the
     * first post, the title is added only on page 1, and one item view is inflated per post with
     * avatar, name, floor, time and a WebView for the body.
     */
    private void addContentView(ArrayList<TopicDetail> topics) {

        themeWebviews.clear();
        nf = forumDBAction.searchOneForum(topics.get(0).getFid() + "");
        fid = topics.get(0).getFid() + "";
        if (nf != null) {
            mForum.setText(nf.getFname());

        }
        if (topics != null && topics.size() > 0) {
            contentView.removeAllViews();
            if (pageIndex == 1) {
                contentView.addView(mTitle);
            }

            for (int i = 0; i < topics.size(); i++) {
                final TopicDetail t = topics.get(i);
                final View view = LayoutInflater.from(this).inflate(R.layout.item_topic_detail, null);
                view.setTag(t);
                ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);

                TextView tv_author = (TextView) view.findViewById(R.id.tv_author);
                TextView tvDelete = (TextView) view.findViewById(R.id.tv_delete);
                TextView tvKill = (TextView) view.findViewById(R.id.tv_kill);
                TextView tv_floor = (TextView) view.findViewById(R.id.tv_floor);
                TextView tv_time = (TextView) view.findViewById(R.id.tv_time);

                ImageButton ibReplay = (ImageButton) view.findViewById(R.id.ib_replay);
                ImageButton praise = (ImageButton) view.findViewById(R.id.ib_praise);
                WebView webview = (WebView) view.findViewById(R.id.webview);

                //加载头像
                UniversalImageLoader.loadNetPic(t.getAvatar(), iv_photo, R.drawable.default_photo);

                //用户名
                tv_author.setText(t.getUsername());

                //楼层
                int floor = t.getId();
                // On later pages the first item gets the 40dp top margin the title has on page 1.
                if (pageIndex > 1) {
                    if (i == 0) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, UItools.dip2px(this, 40), 0, 0);
                        view.setLayoutParams(layoutParams);
                    }
                }

                // Floor 1 owns the praise area: its praise list, pid and view are stored for the
                // bottom-bar praise, then the praise area is drawn.
                if (floor == 1) {
                    tv_floor.setText("楼主");
                    apprLists = t.getApprlist();
                    topicId = t.getPid();
                    this.view = view;
                    addPraiseLayout(t, view);

                } else {
                    tv_floor.setText(floor + "楼");
                }

                // Tapping an avatar opens that poster's profile, or the login screen when there is
                // no session.
                iv_photo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(ShareProUtils.getLoginSession(TopicDetailActivity.this))) {
                            Intent loginIntent = new Intent(TopicDetailActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                        } else {
                            Intent userInfoIntent = new Intent(TopicDetailActivity.this, UserInfoActivity.class);
                            userInfoIntent.putExtra("spaceid", t.getPosterid() + "");
                            startActivity(userInfoIntent);
                        }

                    }
                });


                //发表时间
                tv_time.setText(t.getPostdatetime());

                //帖子内容
                String content = t.getMessage();


                // The body is rewritten and wrapped into a full page before loading, and
                // setWebView registers the WebView for theme changes.
                setWebView(webview, getContentToCss(content));
                contentView.addView(view);

                tvDelete.setTag(t);
                tvDelete.setOnClickListener(this);
                tvKill.setTag(t);
                tvKill.setOnClickListener(this);
                ibReplay.setTag(t);
                ibReplay.setOnClickListener(this);
                praise.setTag(t);
                // Floor 1's praise button is left to addPraiseLayout, which gives it its own
                // listener that respects isPraise.
                if (t.getId() != 1) {
                    praise.setOnClickListener(this);
                }
            }
        }
        // The scroll view gets the rebuilt container; removing its children first keeps it to one
        // child.
        scrollView.removeAllViews();
        scrollView.addView(contentView);

        fullScroll();
    }

    /**
     * The 500 ms delay lets the new views lay out before scrolling. After a reply it scrolls to
     * the bottom once and clears the flag; otherwise it goes to the top.
     */
    private void fullScroll() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isReply) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    isReply = false;
                } else {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        }, 500);
    }

    /**
     * Draws the praise area of one item from apprLists. It runs on load and again after each local
     * praise, with the new entry already at index 0. Both the area and the item's praise button
     * get the same click logic, guarded by isPraise. The summary shows at most two clickable names
     * followed by a count phrase.
     */
    private void addPraiseLayout(final TopicDetail t, final View view) {
        LinearLayout praiseLayout = (LinearLayout) view.findViewById(R.id.topic_detail_item_praise);
        praiseLayout.setTag(t);
        final ImageView praiseImageView = (ImageView) view.findViewById(R.id.topic_detail_praise_img);
        final ImageButton praise = (ImageButton) view.findViewById(R.id.ib_praise);
        TextView praiseTextView = (TextView) view.findViewById(R.id.topic_detail_praise_text);

        textView = new TextView(this);
        praiseUserLayout = (LinearLayout) view.findViewById(R.id.topic_detail_praise_user);
        praiseLayout.setVisibility(View.VISIBLE);
        praiseLayout.setOnClickListener(new OnClickListener() {

            // Local praise: animate and swap the icons in the item and the bottom bar, add the
            // user at the front, blank the old summary, redraw, then send the praise for the
            // tagged post.
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(ShareProUtils.getLoginSession(TopicDetailActivity.this))) {
                    Intent loginIntent = new Intent(TopicDetailActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    if (isPraise) {
                        TipsToast.show(TopicDetailActivity.this, "您已经赞过");
                    } else {
                        myAnimation_Scale = AnimationUtils.loadAnimation(TopicDetailActivity.this, R.anim.my_scale_action);
                        praiseImageView.startAnimation(myAnimation_Scale);
                        praise.startAnimation(myAnimation_Scale);
                        praiseImageView.startAnimation(myAnimation_Scale);
                        praiseImageView.setImageDrawable(getResources().getDrawable(R.drawable.bottom_bar_praised));
                        praise.setImageDrawable(getResources().getDrawable(R.drawable.bottom_bar_praised));
                        Drawable drawable = getResources().getDrawable(
                                R.drawable.bottom_bar_praised);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        TopicDetailActivity.this.praise.startAnimation(myAnimation_Scale);
                        TopicDetailActivity.this.praise.setCompoundDrawables(null, drawable, null, null);
                        TopicDetail td = (TopicDetail) v.getTag();
                        ApprList list = new ApprList();
                        list.setUid(ShareProUtils.getUid(TopicDetailActivity.this));
                        list.setUsername(ShareProUtils.getUname(TopicDetailActivity.this));
                        apprLists.add(0, list);
                        textView.setText("");
                        addPraiseLayout(td, view);
                        new PaiseTask().execute(td.getPid() + "");
                    }

                }
            }
        });

        praise.setOnClickListener(new OnClickListener() {

            // Same flow as the praise area, started from the item's own praise button.
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(ShareProUtils.getLoginSession(TopicDetailActivity.this))) {
                    Intent loginIntent = new Intent(TopicDetailActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    if (isPraise) {
                        TipsToast.show(TopicDetailActivity.this, "您已经赞过");
                    } else {
                        myAnimation_Scale = AnimationUtils.loadAnimation(TopicDetailActivity.this, R.anim.my_scale_action);
                        praiseImageView.startAnimation(myAnimation_Scale);
                        praise.startAnimation(myAnimation_Scale);
                        praiseImageView.startAnimation(myAnimation_Scale);
                        praiseImageView.setImageDrawable(getResources().getDrawable(R.drawable.bottom_bar_praised));
                        praise.setImageDrawable(getResources().getDrawable(R.drawable.bottom_bar_praised));
                        Drawable drawable = getResources().getDrawable(
                                R.drawable.bottom_bar_praised);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        TopicDetailActivity.this.praise.startAnimation(myAnimation_Scale);
                        TopicDetailActivity.this.praise.setCompoundDrawables(null, drawable, null, null);
                        TopicDetail td = (TopicDetail) v.getTag();
                        ApprList list = new ApprList();
                        list.setUid(ShareProUtils.getUid(TopicDetailActivity.this));
                        list.setUsername(ShareProUtils.getUname(TopicDetailActivity.this));
                        apprLists.add(0, list);
                        textView.setText("");
                        addPraiseLayout(td, view);
                        new PaiseTask().execute(td.getPid() + "");
                    }
                }
            }
        });

        // Example: entries A, B, C give "A、", "B", then "等3人觉得很赞"; a single entry A gives "A" then
        // "觉得很赞". With an empty list the names area stays as it is.
        if (apprLists != null && apprLists.size() > 0) {
            praiseUserLayout.setVisibility(View.VISIBLE);

            praiseTextView.setText("赞(" + apprLists.size() + ")");
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < apprLists.size(); i++) {

                // The uid check runs before the break at index 2, so it looks at indexes 0 to 2
                // only; a match marks the post as praised and colors the icons and count.
                if (apprLists.get(i).getUid().equals(ShareProUtils.getUid(TopicDetailActivity.this))) {
                    isPraise = true;
                    praiseTextView.setTextColor(getResources().getColor(R.color.red));
                    praiseImageView.setImageDrawable(getResources().getDrawable(R.drawable.bottom_bar_praised));
                    praise.setImageDrawable(getResources().getDrawable(R.drawable.bottom_bar_praised));
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.bottom_bar_praised);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    TopicDetailActivity.this.praise.setCompoundDrawables(null, drawable, null, null);
                }

                String name = "";
                if (i == 2) {
                    break;
                } else {
                    if (apprLists.size() >= 2) {
                        if (i == 1) {
                            name = apprLists.get(i).getUsername();
                        } else {
                            name = apprLists.get(i).getUsername() + "、";
                        }
                    } else {
                        name = apprLists.get(i).getUsername();
                    }


                    final int position = i;
                    final TopicDetail topicDetail = t;
                    SpannableString spannableString = new SpannableString(name);
                    spannableString.setSpan(new ClickableSpan() {

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(getResources().getColor(R.color.dark_blue));
                            ds.setUnderlineText(false);
                        }

                        // The profile id comes from the post's own praise list at the span's
                        // position.
                        @Override
                        public void onClick(View widget) {
                            if (TextUtils.isEmpty(ShareProUtils.getLoginSession(TopicDetailActivity.this))) {
                                Intent loginIntent = new Intent(TopicDetailActivity.this, LoginActivity.class);
                                startActivity(loginIntent);
                            } else {
                                Intent userInfoIntent = new Intent(TopicDetailActivity.this, UserInfoActivity.class);
                                userInfoIntent.putExtra("spaceid", topicDetail.getApprlist().get(position).getUid());
                                startActivity(userInfoIntent);
                            }
                        }
                    }, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    textView.append(spannableString);
                }
            }

            // A transparent highlight hides the tap flash, and LinkMovementMethod is what makes
            // the ClickableSpans receive clicks.
            textView.setHighlightColor(0);
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            if (apprLists.size() > 2) {
                textView.append("等" + apprLists.size() + "人觉得很赞");
            } else {
                textView.append("觉得很赞");
            }

            textView.setOnClickListener(new OnClickListener() {

                // Tapping the summary opens the full praise list, or the login screen when there
                // is no session.
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(ShareProUtils.getLoginSession(TopicDetailActivity.this))) {
                        Intent loginIntent = new Intent(TopicDetailActivity.this, LoginActivity.class);
                        startActivity(loginIntent);
                    } else {
                        Intent praiseIntent = new Intent(TopicDetailActivity.this, PraiseUserActivity.class);
                        praiseIntent.putExtra("list", (ArrayList<ApprList>) apprLists);
                        startActivity(praiseIntent);
                    }
                }
            });

            praiseUserLayout.addView(textView);
        }

    }


    /**
     * Sets up one post WebView. JavaScript is on so the theme functions in the page can run, text
     * size follows the saved font choice, and caching is off. Move events are consumed, so the
     * WebView does not scroll on its own. Image URLs are collected for the gallery before the HTML
     * is loaded with no base URL. The background is made transparent and the view is registered
     * for theme changes.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void setWebView(WebView mWebView, String html) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 设置自适应
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // A font size that matches none of the three types leaves the WebView's default text size.
        int sizeType = ShareProUtils.getFontSize(this);
        if (sizeType == FontSizeType.LARGE.getType()) {
            webSettings.setTextSize(WebSettings.TextSize.LARGER);
        } else if (sizeType == FontSizeType.MIDDLE.getType()) {
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        } else if (sizeType == FontSizeType.SMALL.getType()) {
            webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        }


        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setDrawingCacheEnabled(false);
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // 取消滚动条白边效果
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        ArrayList<String> imgUrls = takePics(html);
        mWebView.setWebViewClient(new MyWebViewClient(imgUrls));
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        mWebView.setBackgroundColor(0);
        mWebView.getBackground().setAlpha(0);

        themeWebviews.add(mWebView);
    }


    /**
     * Returns the normalized src of every img in document order, so a list index is the image's
     * position in the post; empty or null HTML gives an empty list.
     */
    private ArrayList<String> takePics(String json) {
        ArrayList<String> urls = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            org.jsoup.nodes.Document doc = Jsoup.parse(json);
            Elements elements = doc.getElementsByTag("img");
            for (Element e : elements) {
                String url = e.attr("src");
                urls.add(handleTheUrl(url));
            }
        }
        return urls;
    }

    /**
     * Removes spaces, the "'/>" fragment and the "_iphone" text from a URL; for example "pic/a
     * b.jpg" becomes "pic/ab.jpg". Null or empty input is returned unchanged.
     */
    private String handleTheUrl(String url) {
        String resultUrl = url;

        if (!TextUtils.isEmpty(resultUrl)) {
            resultUrl = resultUrl.replace(" ", "").trim();
            resultUrl = resultUrl.replace("'/>", "").trim();
            resultUrl = resultUrl.replace("_iphone", "").trim();
        }


        return resultUrl;
    }

    /**
     * Per-post client holding that post's image list, so a tapped image opens the gallery at its
     * own position.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private class MyWebViewClient extends WebViewClient {
        private ArrayList<String> urls = new ArrayList<>();

        public MyWebViewClient(ArrayList<String> urls) {
            this.urls = urls;
        }

        /**
         * The theme is applied again as the page starts, and to every registered WebView, not just
         * this one.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            view.getSettings().setJavaScriptEnabled(true);
            if (ShareProUtils.isLightTheme(TopicDetailActivity.this)) {
                loadLightTheme();
            } else {
                loadNightTheme();
            }
        }


        /**
         * Runs for each resource the page loads, so the theme calls repeat once per resource.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            if (ShareProUtils.isLightTheme(TopicDetailActivity.this)) {
                loadLightTheme();
            } else {
                loadNightTheme();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * 页面内跳转
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL keeps the WebView from navigating by itself. The image
            // test is case-sensitive, so ".JPG" goes to the in-app browser branch.
            Log.i("TopicDetailActivity", "shouldOverrideUrlLoading=====url=====>" + url);
            if (url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith(".gif") || url.endsWith(".jpeg")) {
                int finalIndex = 0;
                ArrayList<AnimationRect> animationRectArrayList = new ArrayList<AnimationRect>();

                // The index of the last matching URL is used; with no match the gallery opens at
                // 0.
                for (int i1 = 0; i1 < urls.size(); i1++) {
                    if (url.equals(urls.get(i1))) {
                        finalIndex = i1;
                    }
                }
                // One rectangle is built per URL from a new, unattached ImageView, which is
                // visible by default, so the two lists have the same length.
                for (int i1 = 0; i1 < urls.size(); i1++) {
                    ImageView imageView = new ImageView(TopicDetailActivity.this);
                    if (imageView.getVisibility() == View.VISIBLE) {
                        AnimationRect rect = AnimationRect.buildFromImageView(imageView);
                        animationRectArrayList.add(rect);
                    }
                }
                Intent intent = GalleryAnimationActivity.newIntent(animationRectArrayList, urls, finalIndex);
                startActivity(intent);

            } else if (url.contains("http://home.forumsite.example/space.aspx?spaceid=")) {
                // Links to the forum's user space page open the native profile with the id taken
                // from the part after the prefix.
                String spaceid = url.replaceAll("http:\\/\\/home.forumsite.example\\/space.aspx\\?spaceid=", "");
                Intent userInfoIntent = new Intent(TopicDetailActivity.this, UserInfoActivity.class);
                userInfoIntent.putExtra("spaceid", spaceid);
                startActivity(userInfoIntent);
            } else {
                // Any other link opens in the app's web view screen.
                Intent webIntent = new Intent(TopicDetailActivity.this, WebViewActivity.class);
                webIntent.putExtra("url", url);
                webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(webIntent);
            }

            return true;
        }
    }


    //get css
    private String getContentToCss(String content) {

        // Removes any run of "<br />" before a quote div with the fixed max-height style, along
        // with that style prefix. For example, "<br /><br /><div
        // style=\"max-height:225px;color:red\">" becomes "<div style=\"color:red\">". It then
        // drops img height and width attributes, each together with the non-space run after "=",
        // so the stylesheet's max-width rule sizes images.
        String html = content;
        String quote = "<div style=\"max-height:225px;(max-width:300px;)?";
        String newQuoteStart = "<br />";
        String newQuote = "<div style=\"";
        html = html.replaceAll("(" + newQuoteStart + "){0,}" + quote, newQuote).replaceAll("(<img[^>]*?)\\s+height\\s*=\\s*\\S+", "$1").replaceAll("(<img[^>]*?)\\s+width\\s*=\\s*\\S+", "$1");
        // Sanitizing runs after the regex rewrites and before the wrapper is added, so the
        // injected scripts are not removed.
        html = cleanPostHtml(html);
        // The page defines load_night and load_day, which recolor the text of the #pic container;
        // loadNightTheme and loadLightTheme call them by name.
        String js1 = "<script language=\"javascript\">function load_night(){var fontColor = document.getElementById(\"pic\");if (!fontColor) {return;}fontColor.style.color=\"#b9b9b9\"}</script>";
        String js2 = "<script language=\"javascript\">function load_day(){var fontColor = document.getElementById(\"pic\");if (!fontColor) {return;}fontColor.style.color=\"black\";}</script>";
        String s = "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'> <html xmlns='http://www.w3.org/1999/xhtml'> <meta http-equiv='Content-Type' content='text/html; charset=utf-8' />" + js1 + js2
                + " <head> <title></title> <style type='text/css'>  <!-- body {text-align:left; margin:0px; padding: 0px; } #pic{width:%fpx; border:0px solid #000; } #pic img{ max-width:100%; border:0px dashed #000; margin-top:13px;}--> </style></head><body> <div id='pic' style='font-size:%fpx;vertical-align:top;line-height:%fpt;margin:10px 10px 10px 10px;word-break:break-all;word-wrap:break-word;'>"
                + html + "</div></body></html>";

        return s;
    }

    /**
     * Cleans with the jsoup relaxed list plus font, hr and center, style and align on every tag,
     * and color, size and face on font; anything else is stripped. Empty or null input is returned
     * as is.
     */
    private String cleanPostHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return html;
        }
        Whitelist whitelist = Whitelist.relaxed()
                .addTags("font", "hr", "center")
                .addAttributes(":all", "style", "align")
                .addAttributes("font", "color", "size", "face");
        return Jsoup.clean(html, whitelist);
    }

    /**
     * Recolors the native views, then asks each registered WebView to run load_day.
     */
    public void loadLightTheme() {
        resizeLayout.setBackgroundColor(UItools.getColorById(R.color.transparent));
        bottombar.setBackgroundColor(UItools.getColorById(R.color.topic_detail_bottom));
        mTitle.setTextColor(UItools.getColorById(R.color.black));
        etContent.setTextColor(UItools.getColorById(R.color.black));
        //webview
        if (themeWebviews.size() > 0) {
            for (WebView webview : themeWebviews) {
                webview.loadUrl("javascript:load_day()");
            }
        }


    }

    /**
     * Night version of loadLightTheme, calling load_night in each WebView.
     */
    public void loadNightTheme() {
        resizeLayout.setBackgroundColor(UItools.getColorById(R.color.dark_theme_bg));
        bottombar.setBackgroundColor(UItools.getColorById(R.color.dark_theme_bg));
        mTitle.setTextColor(UItools.getColorById(R.color.dark_theme_word));
        etContent.setTextColor(UItools.getColorById(R.color.dark_theme_word));
        //webview
        if (themeWebviews.size() > 0) {
            for (WebView webview : themeWebviews) {
                webview.loadUrl("javascript:load_night()");
            }
        }
    }

    /**
     * Request code 1 is the @ picker. Each chosen name is appended to the reply text and the
     * cursor goes to the end; every setText also runs the watcher, so the draft is cached.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    ArrayList<String> atNames = data.getStringArrayListExtra("atname");
                    for (int i = 0; i < atNames.size(); i++) {
                        etContent.setText(etContent.getText().toString() + atNames.get(i));
                    }
                    etContent.setSelection(etContent.getText().toString().length());
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Showing the emoticon panel hides the keyboard, and hiding it asks for the keyboard back, so
     * the panel and the keyboard take turns.
     */
    private void setEmotionVisibility(boolean is) {
        if (is) {
            emoticonFragment.setVisibility(View.VISIBLE);
            imm.hideSoftInputFromWindow(etContent.getApplicationWindowToken(), 0);
        } else {
            emoticonFragment.setVisibility(View.GONE);
            imm.showSoftInput(etContent, 0);
        }
    }

    /**
     * Same alternation as the emoticon panel, for the picture panel.
     */
    private void setPhotoVisibility(boolean is) {
        if (is) {
            tpFragment.setVisibility(View.VISIBLE);
            imm.hideSoftInputFromWindow(etContent.getApplicationWindowToken(), 0);
        } else {
            tpFragment.setVisibility(View.GONE);
            imm.showSoftInput(etContent, 0);
        }
    }


    /**
     * 加载帖子数据
     *
     */
    private class LoadDataTask extends AsyncTask<String, Void, ArrayList<TopicDetail>> {

        /**
         * Loads one page. The execute argument is not read; the request uses the pageIndex, fid
         * and tid fields. On success it writes the page state and list from the background thread,
         * and onPostExecute then reads them on the UI thread. A non-success result posts a toast
         * through runOnUiThread because this code is off the main thread. Any failure returns
         * null.
         */
        @Override
        protected ArrayList<TopicDetail> doInBackground(String... params) {
            String result = null;
            ArrayList<TopicDetail> listRecods = null;

            Map<String, String> mp = new HashMap<String, String>();
            mp.put("fid", fid);
            mp.put("topicid", tid);
            mp.put("sessionkey", ShareProUtils.getLoginSession(TopicDetailActivity.this));

            // Both branches send the same page number.
            if (isUpdate) {
                mp.put("page", pageIndex + "");
            } else {
                mp.put("page", pageIndex + "");
            }

            mp.put("count", pageSize + "");
            try {
                result = HttpImpl.doPost("yorkbbs.topic.showtopic", mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } finally {
                // Parsing sits in finally, so it runs after an encoding error too, with result
                // still null in that case.
                if (!TextUtils.isEmpty(result)) {
                    TopicDetailList topicDetailList = new Gson().fromJson(result, TopicDetailList.class);
                    if (topicDetailList != null) {
                        if ("success".equals(topicDetailList.getResult())) {
                            // The server's page index replaces the local one, so a request past
                            // the end is corrected to the page actually returned.
                            pageIndex = topicDetailList.getPageindex();
                            isfavor = Integer.parseInt(topicDetailList.getIsFavorites());
                            totalcount = topicDetailList.getPagecount();
                            topicReply = topicDetailList.getTopicreplies() + 1;
                            title = topicDetailList.getTitle();
                            sharelink = topicDetailList.getUrl();
                            weburl = topicDetailList.getWeburl();
                            listRecods = topicDetailList.getList();
                            list.clear();
                            list.addAll(listRecods);
                            // On the last page pull-up stops loading; for example page 4 of 4 sets
                            // hasMoreData false.
                            if (pageIndex == totalcount) {
                                hasMoreData = false;
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TipsToast.show(TopicDetailActivity.this, "当前帖子已被删除");
                                }
                            });
                        }
                    }
                }
            }

            return listRecods;
        }

        /**
         * Only a non-empty page rebuilds the screen; in every case the refresh indicators stop and
         * the update time is stamped.
         */
        @Override
        protected void onPostExecute(ArrayList<TopicDetail> result) {
            if (result != null && result.size() > 0) {
                setLoadedValue();
                addContentView(result);
            }

            mPullToRefreshScrollView.onPullDownRefreshComplete();
            mPullToRefreshScrollView.onPullUpRefreshComplete();
            mPullToRefreshScrollView.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System.currentTimeMillis()));
            mPullToRefreshScrollView.setLastUpdateTime(System.currentTimeMillis());
            super.onPostExecute(result);
        }
    }

    /**
     * Puts num in the picture-count badge and makes it visible.
     */
    public void showPicNum(int num) {
        tvPicNum.setText(num + "");
        tvPicNum.setVisibility(View.VISIBLE);
    }

    public void hidePicNum() {
        tvPicNum.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 回复帖子
     *
     */
    private class ReplyTask extends AsyncTask<String, Void, String> {
        /**
         * Sends a reply built from the quote, the typed text and the attachment markup, then
         * reloads the page where the new reply appears.
         */
        private LoadDialog dialog = null;
        private String replayCotent = "";
        private String formartImage = "";
        private String aids = "";

        /**
         * Shows the sending dialog, then builds attachment markup from the draft cached under tid,
         * which afterTextChanged writes whenever the field holds non-blank text. Each aid becomes
         * "[attachimg]aid[/attachimg]" and is added to a comma list; aids 11 and 12 give "11,12,".
         */
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogUtil.getInstance().showLoadDialog(TopicDetailActivity.this, "正在发送...");
            StringBuilder sb = new StringBuilder();
            TopicDetailDraft cacheData = (TopicDetailDraft) diskLruCacheHelper.getAsSerializable(tid);
            Map<String, TopicPicRes> map = cacheData.getAidsMap();
            if (map != null && map.size() > 0) {
                for (String s : map.keySet()) {
                    sb.append("[attachimg]").append(map.get(s).getAid()).append("[/attachimg]");
                    aids += map.get(s).getAid() + ",";
                }
            }
            formartImage = sb.toString();
        }

        /**
         * For a pid other than "0", the second argument is the quote text placed before the body.
         * The trailing comma of the aid list is cut, so "11,12," is sent as "11,12".
         */
        @Override
        protected String doInBackground(String... param) {
            String result = null;
            String pid = param[0];
            if (!"0".equals(pid)) {
                replayCotent += param[1];
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("typeid", "");
            params.put("title", "");
            params.put("postmessage", replayCotent + etContent.getText().toString().trim() + formartImage);
            params.put("topicid", tid);
            params.put("postid", pid);
            params.put("fid", fid);
            if (!TextUtils.isEmpty(aids)) {
                params.put("aids", aids.substring(0, aids.length() - 1));
            } else {
                params.put("aids", aids);
            }
            params.put("sessionkey", ShareProUtils.getLoginSession(TopicDetailActivity.this));
            try {
                result = HttpImpl.doPost("yorkbbs.topic.replay", params);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * After success the field is cleared, the draft is removed, the bars are reset and isReply
         * makes the reload scroll to the bottom.
         */
        @Override
        protected void onPostExecute(String result) {
            DialogUtil.getInstance().dissMissDialog(dialog);
            if (!TextUtils.isEmpty(result)) {
                String rs;
                try {
                    rs = new JSONObject(result).getString("result");
                    if ("success".equals(rs)) {
                        TipsToast.show(TopicDetailActivity.this, "回复成功");
                        isReply = true;
                        etContent.setText("");
                        diskLruCacheHelper.remove(tid);
                        replayBottomLayout.setVisibility(View.GONE);
                        bottombar.setVisibility(View.VISIBLE);
                        // On a single page with fewer than 15 posts, the reply lands on page 1, so
                        // page 1 reloads.
                        if (totalcount == 1 && list.size() < pageSize) {
                            pageIndex = 1;
                            new LoadDataTask().execute("1");
                        } else {
                            // topicReply counts the posts before this reply. With 30 posts on 2
                            // pages, 30 % 15 == 0, so the reply opens page 3 and pageIndex becomes
                            // 3. With 31 posts on 3 pages, page 3 reloads.
                            if (topicReply % pageSize == 0 && pageIndex <= totalcount) {
                                pageIndex = totalcount + 1;
                                new LoadDataTask().execute(pageIndex + "");
                            } else if (totalcount > 1) {
                                pageIndex = totalcount;
                                new LoadDataTask().execute(totalcount + "");
                            }
                        }
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
            super.onPostExecute(result);
        }

    }

    public NewForumItem getNf() {
        return nf;
    }

    public TopicDetailDraft getTopicDetailDraft() {
        return topicDetailDraft;
    }

    public String getTid() {
        return tid;
    }

    /**
     * 赞帖子
     *
     */
    private class PaiseTask extends AsyncTask<String, Void, String> {

        /**
         * Sends a praise for one post with the topic, forum, session and user id. The result is
         * ignored because the UI has already been updated.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("topicid", tid);
            mp.put("postid", params[0]);
            mp.put("forumid", fid);
            mp.put("sessionkey", ShareProUtils.getLoginSession(TopicDetailActivity.this));
            mp.put("tuid", ShareProUtils.getUid(TopicDetailActivity.this));
            try {
                result = HttpImpl.doPost("yorkbbs.topic.showtopic.appradd", mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

    /**
     * 封杀用户
     *
     */
    private class killTask extends AsyncTask<String, Void, String> {

        /**
         * Sends a ban for the given uid with the session. On "success" it shows a toast and leaves
         * the screen; a reply that is not JSON leaves value empty and nothing happens.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("sessionkey", ShareProUtils.getLoginSession(TopicDetailActivity.this));
            mp.put("uid", params[0]);
            try {
                result = HttpImpl.doPost("admin.kill.user", mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            String value = "";
            if (!TextUtils.isEmpty(result)) {
                try {
                    value = new JSONObject(result).getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ("success".equals(value)) {
                    TipsToast.show(TopicDetailActivity.this, "封杀成功");
                    onBackPressed();
                }
            }

            super.onPostExecute(result);
        }

    }

    /**
     * 删除帖子
     *
     */
    private class deleteTask extends AsyncTask<Integer, Void, String> {

        /**
         * Deletes the post given by the thread id and post id, passed as Integers; pid 0, from
         * isPoster, marks the first post. On "success" it shows a toast and leaves the screen.
         */
        @Override
        protected String doInBackground(Integer... params) {
            String result = null;
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("sessionkey", ShareProUtils.getLoginSession(TopicDetailActivity.this));
            mp.put("tid", params[0] + "");
            mp.put("pid", params[1] + "");
            try {
                result = HttpImpl.doPost("yorkbbs.forum.admin.topic.delete", mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            String value = "";
            if (!TextUtils.isEmpty(result)) {
                try {
                    value = new JSONObject(result).getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ("success".equals(value)) {
                    TipsToast.show(TopicDetailActivity.this, "删除成功");
                    onBackPressed();
                }
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Focus is dropped on return. If the keyboard is active while the reply bar is shown, toggling
     * with HIDE_NOT_ALWAYS hides it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        etContent.clearFocus();
        if (imm != null && imm.isActive()) {
            if (replayBottomLayout.isShown()) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    }

    /**
     * Closes the forum DB helper and the disk cache before the activity is torn down; a failure to
     * close the cache is only printed.
     */
    @Override
    public void onDestroy() {
        forumDBAction.closeDb();
        try {
            diskLruCacheHelper.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

}
