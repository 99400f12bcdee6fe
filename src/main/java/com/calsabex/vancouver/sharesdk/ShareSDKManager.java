/*
 * Static helpers that show the app's share dialog and send content through ShareSDK platforms,
 * SMS, email, the clipboard and a few in-app actions. Each of doShare, doSecondShare and
 * doCategoryShare opens the dialog through DialogUtil, hides the buttons that do not apply, and
 * registers a click listener that dispatches by view id to the platform methods or to an Intent.
 * Each platform method first checks the network, then initialises ShareSDK, builds that platform's
 * ShareParams and attaches a PaListener. PaListener reports cancel, success or failure as a toast
 * on the UI thread. Only doShare adds analytics events, reporting, favourites and theme switching;
 * theme switching goes through doChangeTheme, which flips the saved theme flag and broadcasts the
 * change.
 */
package com.calsabex.vancouver.sharesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.activity.LoginActivity;
import com.calsabex.vancouver.activity.NewsDetailActivity;
import com.calsabex.vancouver.activity.TopicDetailActivity;
import com.calsabex.vancouver.task.TopicSaveTask;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.ShareDailog;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.File;
import java.util.HashMap;

/**
 * Holds only static methods and the nested listener and keeps no state of its own, so every call
 * works from its arguments and the Activity passed in.
 */
public class ShareSDKManager {
    /**
     * Sends url, tittle and image to WeChat Moments as a web-page card. With no network, a toast
     * shows the neterror string and ShareSDK is not touched. ShareSDK.initSDK runs on every call
     * before getPlatform, so this can be the first ShareSDK use in the process.
     */
    public static void shareToWechatMoment(final Activity activity,
                                            String url, String tittle, String image) {
        if (NetUtil.cheackNet(activity)) {
            ShareSDK.initSDK(activity);
            WechatMoments.ShareParams sp = new WechatMoments.ShareParams();

            // web page share
            sp.shareType = 4;
            // The three fields come straight from the arguments. The image goes into imageUrl, so
            // it is read as a remote address, unlike the Facebook path, which puts it in
            // imagePath.
            sp.url = url;
            sp.title = tittle;
            sp.imageUrl = image;

            Platform plat = ShareSDK.getPlatform(activity, WechatMoments.NAME);

            // When isValid is false, the user gets the install-WeChat prompt and nothing is sent.
            if (plat.isValid()) {

                // The listener is attached before share so that the result callbacks reach a
                // PaListener bound to this activity.
                plat.setPlatformActionListener(new PaListener(activity));

                plat.share(sp);
            } else {
                TipsToast.show(activity, "您还没有安装微信，请安装后再分享");
            }
        } else {
            TipsToast.show(activity, UItools.getStringById(R.string.neterror));
        }
    }

    /**
     * Same flow as shareToWechatMoment but aimed at the WeChat chat platform (Wechat.NAME), so the
     * card goes to a chosen contact rather than the Moments feed. The same shareType value is
     * reused for the web-page card.
     */
    public static void shareToWechat(final Activity activity, String url,
                                          String tittle, String image) {
        if (NetUtil.cheackNet(activity)) {
            ShareSDK.initSDK(activity);
            Wechat.ShareParams sp = new Wechat.ShareParams();
            sp.shareType = 4;
            sp.url = url;
            sp.title = tittle;
            sp.imageUrl = image;
            Platform plat = ShareSDK.getPlatform(activity, Wechat.NAME);
            if (plat.isValid()) {
                plat.setPlatformActionListener(new PaListener(activity));
                plat.share(sp);
            } else {
                TipsToast.show(activity, "您还没有安装微信，请安装后再分享");
            }
        } else {
            TipsToast.show(activity, UItools.getStringById(R.string.neterror));
        }
    }

    /**
     * Takes no content arguments. After the same network and isValid checks as the WeChat methods,
     * the Twitter ShareParams is sent with no fields set here.
     */
    public static void shareToTwitter(final Activity activity) {
        if (NetUtil.cheackNet(activity)) {
            ShareSDK.initSDK(activity);
            Twitter.ShareParams sp = new Twitter.ShareParams();
            Platform pl = ShareSDK.getPlatform(activity, Twitter.NAME);
            if (pl.isValid()) {
                pl.setPlatformActionListener(new PaListener(activity));
                pl.share(sp);
            } else {
                TipsToast.show(activity, "您还没有安装twitter，请安装后再分享");
            }
        } else {
            TipsToast.show(activity, UItools.getStringById(R.string.neterror));
        }
    }

    /**
     * Posts text and an image to Facebook. tittle becomes the post text and image goes into
     * imagePath, so the value is read as a path on the device rather than a URL.
     */
    public static void shareToFaceBook(final Activity activity, String tittle,
                                       String image) {
        if (NetUtil.cheackNet(activity)) {
            ShareSDK.initSDK(activity);
            Facebook.ShareParams sp = new Facebook.ShareParams();
            sp.text = tittle;
            sp.imagePath = image;

            Platform pl = ShareSDK.getPlatform(activity, Facebook.NAME);
            if (pl.isValid()) {
                pl.setPlatformActionListener(new PaListener(activity));
                pl.share(sp);
            } else {
                TipsToast.show(activity, "您还没有安装facebook，请安装后再分享");
            }
        } else {
            TipsToast.show(activity, UItools.getStringById(R.string.neterror));
        }
    }

    /**
     * Unlike the other platform methods, this one has no isValid branch, so the share call is made
     * whenever the network check passes. The SinaWeibo ShareParams is sent with no fields set
     * here.
     */
    public static void shareToSinaWeibo(final Activity activity) {
        if (NetUtil.cheackNet(activity)) {
            ShareSDK.initSDK(activity);
            SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
            Platform pl = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
            pl.setPlatformActionListener(new PaListener(activity));
            pl.share(sp);
        } else {
            TipsToast.show(activity, UItools.getStringById(R.string.neterror));
        }
    }

    /**
     * Dialog variant that hides the save, report and night-mode buttons, leaving the platforms,
     * copy, SMS, email and home. SMS and email bodies join tittle, content and shareLink on
     * separate lines. For example, tittle "T", content "C" and link "L" give "T\nC\nL" for SMS and
     * "T\nC\nL\n" for email.
     */
    public static void doSecondShare(final Activity activity,
                                     final String shareLink, ClipboardManager clipboardManager,
                                     final String tittle, final String content, final String image) {
        // The dialog is already showing when the buttons are hidden and the listener attached.
        // Each button is looked up by id and cast to Button, so these ids must be Buttons in the
        // dialog's layout or the cast throws.
        final ShareDailog shareDialog = DialogUtil.getInstance().showShareDialog(
                activity);
        ((Button) shareDialog.findViewById(R.id.share_save_layout))
                .setVisibility(View.GONE);
        ((Button) shareDialog.findViewById(R.id.share_report_layout))
                .setVisibility(View.GONE);
        ((Button) shareDialog.findViewById(R.id.share_night))
                .setVisibility(View.GONE);
        // Clicks forwarded by the dialog are dispatched here by view id. An id with no matching
        // case does nothing and leaves the dialog open.
        shareDialog.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                switch (v.getId()) {
                    case R.id.btn_cancel:
                        shareDialog.dismiss();
                        break;
                    case R.id.ib_facebook:
                        shareToFaceBook(activity, tittle, image);
                        shareDialog.dismiss();
                        break;
                    case R.id.ib_wechat:
                        // The launching toast comes before the share call, so it still appears
                        // when shareToWechatMoment then shows its no-network or not-installed
                        // toast.
                        TipsToast.show(activity, "正在启动微信...");
                        shareToWechatMoment(activity, shareLink, tittle, image);
                        shareDialog.dismiss();
                        break;
                    case R.id.ib_weixin:
                        TipsToast.show(activity, "正在启动微信...");
                        shareToWechat(activity, shareLink, tittle, image);
                        shareDialog.dismiss();
                        break;
                    case R.id.ib_sinaweibo:
                        shareToSinaWeibo(activity);
                        shareDialog.dismiss();
                        break;
                    case R.id.share_copy:
                        // Copies only the link, not the title. The dialog is dismissed before the
                        // confirmation toast is shown.
                        clipboardManager.setText(shareLink);
                        shareDialog.dismiss();
                        TipsToast.show(activity, "复制成功");
                        break;
                    case R.id.ib_message:
                        // ACTION_SENDTO with an empty smsto: address opens the messaging app with
                        // no recipient and the body prefilled through the sms_body extra.
                        Intent it = new Intent(Intent.ACTION_SENDTO,
                                Uri.parse("smsto:"));
                        it.putExtra("sms_body", tittle + "\n" + content + "\n"
                                + shareLink);
                        activity.startActivity(it);
                        shareDialog.dismiss();
                        break;
                    case R.id.ib_email:
                        // With no image, a mailto: SENDTO intent limits the choice to email apps
                        // and carries text only. With an image, ACTION_SEND with type image/png is
                        // used so an attachment can go along.
                        if (TextUtils.isEmpty(image)) {
                            Intent data = new Intent(Intent.ACTION_SENDTO);
                            data.setData(Uri.parse("mailto:"));
                            data.putExtra(
                                    Intent.EXTRA_TEXT,
                                    tittle + "\n" + content + "\n" + shareLink
                                            + "\n");
                            activity.startActivity(data);
                        } else {
                            Intent intent1 = new Intent(Intent.ACTION_SEND);
                            intent1.setType("image/png");

                            // The image argument only selects this branch. The attached stream is
                            // always logo.jpg at the root of external storage, passed as a file
                            // Uri built by Uri.fromFile.
                            File f = new File(Environment
                                    .getExternalStorageDirectory() + "/logo.jpg");
                            Uri u = Uri.fromFile(f);

                            intent1.putExtra(Intent.EXTRA_STREAM, u);
                            intent1.putExtra(
                                    Intent.EXTRA_TEXT,
                                    tittle + "\n" + content + "\n" + shareLink
                                            + "\n");
                            activity.startActivity(intent1);
                        }
                        shareDialog.dismiss();
                        break;
                    // The dialog is dismissed before finish so its window is gone when the
                    // activity closes. setResult returns RESULT_OK with an empty Intent to
                    // whichever activity started this one for a result.
                    case R.id.share_home:
                        shareDialog.dismiss();
                        Intent broad = new Intent();
                        activity.setResult(Activity.RESULT_OK, broad);
                        activity.finish();
                        break;
                }
            }
        });
    }

    /**
     * Full dialog for detail pages. tid identifies the post to favourite, and isfavor equal to 1
     * marks it as already saved. On top of sharing, the listener logs analytics events labelled by
     * activity type, handles report and favourite behind a login check, switches the theme and
     * jumps home by broadcast.
     */
    public static void doShare(final Activity activity,
                               final String shareLink, ClipboardManager clipboardManager,
                               final String tid, final int isfavor, final String tittle,
                               final String image) {
        final ShareDailog shareDialog = DialogUtil.getInstance().showShareDialog(
                activity);
        // TextUtils.isEmpty treats null the same as "". A missing tid therefore hides the save
        // button, and the save case below cannot be clicked.
        if (TextUtils.isEmpty(tid)) {
            ((Button) shareDialog.findViewById(R.id.share_save_layout))
                    .setVisibility(View.GONE);
        }
        shareDialog.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                switch (v.getId()) {
                    case R.id.btn_cancel:
                        shareDialog.dismiss();
                        break;
                    case R.id.ib_facebook:
                        shareToFaceBook(activity, tittle, image);
                        shareDialog.dismiss();
                        break;
                    case R.id.ib_wechat:
                        // News and topic pages log different analytics labels. Any other activity
                        // type logs nothing but still shares.
                        if (activity instanceof NewsDetailActivity) {
                            GoogleAnalyticsUtil
                                    .doGoogleActionAnalytics("新闻微信朋友圈分享");
                        } else if (activity instanceof TopicDetailActivity) {
                            GoogleAnalyticsUtil
                                    .doGoogleActionAnalytics("帖子微信朋友圈分享");
                        }
                        TipsToast.show(activity, "正在启动微信...");
                        shareToWechatMoment(activity, shareLink, tittle, image);
                        shareDialog.dismiss();
                        break;
                    case R.id.ib_weixin:
                        if (activity instanceof NewsDetailActivity) {
                            GoogleAnalyticsUtil
                                    .doGoogleActionAnalytics("新闻微信好友分享");
                        } else if (activity instanceof TopicDetailActivity) {
                            GoogleAnalyticsUtil
                                    .doGoogleActionAnalytics("帖子微信好友分享");
                        }
                        TipsToast.show(activity, "正在启动微信...");
                        shareToWechat(activity, shareLink, tittle, image);
                        shareDialog.dismiss();
                        break;
                    case R.id.ib_sinaweibo:
                        shareToSinaWeibo(activity);
                        shareDialog.dismiss();
                        break;
                    case R.id.share_copy:
                        clipboardManager.setText(shareLink);
                        shareDialog.dismiss();
                        TipsToast.show(activity, "复制成功");
                        break;
                    case R.id.ib_message:
                        if (activity instanceof NewsDetailActivity) {
                            GoogleAnalyticsUtil.doGoogleActionAnalytics("新闻短信分享");
                        } else if (activity instanceof TopicDetailActivity) {
                            GoogleAnalyticsUtil.doGoogleActionAnalytics("帖子短信分享");
                        }
                        Intent it = new Intent(Intent.ACTION_SENDTO,
                                Uri.parse("smsto:"));
                        // Unlike the other variants, the SMS and email bodies here are a fixed
                        // label prefix followed by the link only. tittle is used as the email
                        // subject.
                        it.putExtra("sms_body", "约克论坛:" + shareLink);
                        activity.startActivity(it);
                        shareDialog.dismiss();
                        break;
                    case R.id.ib_email:
                        if (activity instanceof NewsDetailActivity) {
                            GoogleAnalyticsUtil.doGoogleActionAnalytics("新闻邮件分享");
                        } else if (activity instanceof TopicDetailActivity) {
                            GoogleAnalyticsUtil.doGoogleActionAnalytics("帖子邮件分享");
                        }
                        Intent mail = new Intent(Intent.ACTION_SENDTO);
                        mail.setData(Uri.parse("mailto:"));
                        mail.putExtra(Intent.EXTRA_SUBJECT, tittle);
                        mail.putExtra(Intent.EXTRA_TEXT, "约克论坛:" + shareLink);
                        activity.startActivity(mail);
                        shareDialog.dismiss();
                        break;
                    case R.id.share_report_layout:
                        if (activity instanceof NewsDetailActivity) {
                            GoogleAnalyticsUtil.doGoogleActionAnalytics("新闻举报");
                        } else if (activity instanceof TopicDetailActivity) {
                            GoogleAnalyticsUtil.doGoogleActionAnalytics("帖子举报");
                        }
                        // If the stored login session is empty, LoginActivity opens and the dialog
                        // stays open. Otherwise an email to the report address opens with the link
                        // as its body, and the dialog is dismissed.
                        if (TextUtils.isEmpty(ShareProUtils
                                .getLoginSession(activity))) {
                            intent.setClass(activity, LoginActivity.class);
                            activity.startActivity(intent);
                        } else {
                            Intent data = new Intent(Intent.ACTION_SENDTO);
                            data.setData(Uri.parse("mailto:report@forum.example"));
                            data.putExtra(Intent.EXTRA_SUBJECT, "举报投诉");
                            data.putExtra(Intent.EXTRA_TEXT, shareLink);
                            activity.startActivity(data);
                            shareDialog.dismiss();
                        }
                        break;
                    case R.id.share_save_layout:
                        GoogleAnalyticsUtil.doGoogleActionAnalytics("帖子收藏");
                        // If isfavor is 1, the already-saved toast shows. If the session is empty,
                        // LoginActivity opens. Otherwise TopicSaveTask runs. The dialog is
                        // dismissed in all three cases.
                        if (tid.length() > 0) {
                            if (isfavor == 1) {
                                TipsToast.show(activity, "您已收藏过该帖子");
                            } else if (TextUtils.isEmpty(ShareProUtils
                                    .getLoginSession(activity))) {
                                intent.setClass(activity, LoginActivity.class);
                                activity.startActivity(intent);
                            } else {
                                // The session is read a second time here and passed, together with
                                // tid, as the two arguments to TopicSaveTask.execute.
                                new TopicSaveTask(activity)
                                        .execute(tid,
                                                ShareProUtils
                                                        .getLoginSession(activity));
                            }
                            shareDialog.dismiss();
                        }
                        break;
                    case R.id.share_night:
                        // The theme switches before the dialog is dismissed. doChangeTheme acts
                        // only for the two detail activity types, so any other activity just sees
                        // the dialog close.
                        doChangeTheme(activity);
                        shareDialog.dismiss();
                        break;
                    case R.id.share_home:
                        shareDialog.dismiss();
                        // Instead of setResult as in the other variants, this sends a broadcast
                        // with the goto.bbs action for a receiver registered on that action, then
                        // finishes this activity.
                        Intent broad = new Intent(
                                "com.calsabex.yorkbbs.goto.bbs");
                        activity.sendBroadcast(broad);
                        activity.finish();
                        break;
                }
            }
        });
    }

    /**
     * Flips the stored light-theme flag and redraws the current screen in the other theme. A light
     * setting loads night and saves false; a dark one loads light and saves true. The two branches
     * differ only in the cast, because loadNightTheme and loadLightTheme are called on the
     * concrete activity class. Activities of any other type get no change and no broadcast.
     */
    private static void doChangeTheme(Activity context) {
        if (context instanceof NewsDetailActivity) {
            if (ShareProUtils.isLightTheme(context)) {
                ((NewsDetailActivity) context).loadNightTheme();
                ShareProUtils.saveLightTheme(context, false);
            } else {
                ((NewsDetailActivity) context).loadLightTheme();
                ShareProUtils.saveLightTheme(context, true);
            }
            // The tab.theme broadcast is sent after the flag is saved, so a receiver that reads
            // isLightTheme on receipt sees the new value.
            Intent intent = new Intent("com.calsabex.yorkbbs.tab.theme");
            context.sendBroadcast(intent);
        } else if (context instanceof TopicDetailActivity) {
            if (ShareProUtils.isLightTheme(context)) {
                ((TopicDetailActivity) context).loadNightTheme();
                ShareProUtils.saveLightTheme(context, false);
            } else {
                ((TopicDetailActivity) context).loadLightTheme();
                ShareProUtils.saveLightTheme(context, true);
            }
            Intent intent = new Intent("com.calsabex.yorkbbs.tab.theme");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Variant for category pages that hides the same buttons as doSecondShare. The difference is
     * that SMS also branches on image: when image is non-empty, it sends an image/png ACTION_SEND
     * carrying the same logo.jpg attachment.
     */
    public static void doCategoryShare(final Activity activity,
                                       final String shareLink, ClipboardManager clipboardManager,
                                       final String tittle, final String content, final String image) {
        final ShareDailog shareDialog = DialogUtil.getInstance().showShareDialog(
                activity);
        ((Button) shareDialog.findViewById(R.id.share_save_layout))
                .setVisibility(View.GONE);
        ((Button) shareDialog.findViewById(R.id.share_report_layout))
                .setVisibility(View.GONE);
        ((Button) shareDialog.findViewById(R.id.share_night))
                .setVisibility(View.GONE);
        shareDialog.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                switch (v.getId()) {
                    case R.id.btn_cancel:
                        shareDialog.dismiss();
                        break;
                    case R.id.ib_facebook:
                        shareToFaceBook(activity, tittle, image);
                        shareDialog.dismiss();
                        break;
                    case R.id.ib_wechat:
                        TipsToast.show(activity, "正在启动微信...");
                        shareToWechatMoment(activity, shareLink, tittle, image);
                        shareDialog.dismiss();
                        break;
                    case R.id.ib_weixin:
                        TipsToast.show(activity, "正在启动微信...");
                        shareToWechat(activity, shareLink, tittle, image);
                        shareDialog.dismiss();
                        break;
                    case R.id.ib_sinaweibo:
                        shareToSinaWeibo(activity);
                        shareDialog.dismiss();
                        break;
                    case R.id.share_copy:
                        clipboardManager.setText(shareLink);
                        shareDialog.dismiss();
                        TipsToast.show(activity, "复制成功");
                        break;
                    case R.id.ib_message:
                        if (TextUtils.isEmpty(image)) {
                            Intent it = new Intent(Intent.ACTION_SENDTO,
                                    Uri.parse("smsto:"));
                            it.putExtra("sms_body", tittle + "\n" + content + "\n"
                                    + shareLink);
                            activity.startActivity(it);
                        } else {
                            Intent intent1 = new Intent(Intent.ACTION_SEND);
                            intent1.setType("image/png");
                            File f = new File(Environment
                                    .getExternalStorageDirectory() + "/logo.jpg");
                            Uri u = Uri.fromFile(f);
                            intent1.putExtra(Intent.EXTRA_STREAM, u);
                            // The SMS text in this branch has no trailing newline, while the email
                            // bodies below end with one.
                            intent1.putExtra(
                                    Intent.EXTRA_TEXT,
                                    tittle + "\n" + content + "\n" + shareLink);
                            activity.startActivity(intent1);
                        }
                        shareDialog.dismiss();
                        break;
                    case R.id.ib_email:
                        if (TextUtils.isEmpty(image)) {
                            Intent data = new Intent(Intent.ACTION_SENDTO);
                            data.setData(Uri.parse("mailto:"));
                            data.putExtra(
                                    Intent.EXTRA_TEXT,
                                    tittle + "\n" + content + "\n" + shareLink
                                            + "\n");
                            activity.startActivity(data);
                        } else {
                            Intent intent1 = new Intent(Intent.ACTION_SEND);
                            intent1.setType("image/png");

                            File f = new File(Environment
                                    .getExternalStorageDirectory() + "/logo.jpg");
                            Uri u = Uri.fromFile(f);

                            intent1.putExtra(Intent.EXTRA_STREAM, u);
                            intent1.putExtra(
                                    Intent.EXTRA_TEXT,
                                    tittle + "\n" + content + "\n" + shareLink
                                            + "\n");
                            activity.startActivity(intent1);
                        }
                        shareDialog.dismiss();
                        break;
                    case R.id.share_home:
                        shareDialog.dismiss();
                        Intent broad = new Intent();
                        activity.setResult(Activity.RESULT_OK, broad);
                        activity.finish();
                        break;
                }
            }
        });
    }

    /**
     * Receives ShareSDK results for one activity and shows a cancelled, success or failure toast.
     * Each callback posts to the activity's UI thread with runOnUiThread, so the toast is created
     * there whatever thread the SDK reports on. The platform, action code, result map and error
     * are all ignored, so every platform gives the same three messages.
     */
    private static class PaListener implements PlatformActionListener {
        /**
         * A strong reference, so the activity stays reachable for as long as the platform holds
         * this listener.
         */
        private Activity activity;

        public PaListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    TipsToast.show(activity, "分享取消");
                }
            });
        }

        @Override
        public void onComplete(Platform arg0, int arg1,
                               HashMap<String, Object> arg2) {
            // The result map from the platform is not read; success is reported only as the fixed
            // toast.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    TipsToast.show(activity, "分享成功");
                }
            });
        }

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    TipsToast.show(activity, "分享失败");
                }
            });
        }

    }
}
