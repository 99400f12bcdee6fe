/*
 * Chinese text labels grouped into two nested classes, one of screen names and one of action
 * names, each a public static final String read without creating any instance. All are
 * compile-time constants, so they are inlined where used, and two labels with equal text cannot be
 * told apart by value.
 */
package com.calsabex.vancouver.constant;

public class GoogleAnalyticsConstant {

    /**
     * Inner rather than static nested classes, whose static fields are legal here because each is
     * a compile-time constant. Keep new values as literal strings so they still compile on older
     * Java language levels.
     */
    public class ScreenName{

        public static final String BBS = "论坛";

        public static final String NEWS = "新闻";

        public static final String SENDTOPIC = "发帖";

        /**
         * Same text as ActionEvent.WORLDNEWS_ACTION, so only the place of use separates the screen
         * from the action.
         */
        public static final String WORLDNEWS = "综合新闻";

        /**
         * Likewise identical to ActionEvent.LOCALNEWS_ACTION.
         */
        public static final String LOCALNEWS = "本地新闻";

        public static final String DISCOVER = "发现";

        /**
         * The matching action, NEARPEOPLE_ACTION, uses different text, 查看附近人, so the two never
         * compare equal.
         */
        public static final String NEAR = "附近的人";

        public static final String CATEGORY = "分类广告";

        public static final String MINE = "我的";

        public static final String FORUM = "版块";

        public static final String BBSWATER = "灌水";

        /**
         * The related action value is 使用私信, which differs from this screen label.
         */
        public static final String PRIVATELETTER = "私信";

    }

    /**
     * Action labels. Unlike ScreenName, this class also holds ACTIONNAME, which is a fixed label
     * rather than an action itself.
     */
    public class ActionEvent{

        /**
         * The only English value here. Every other constant in this group is a Chinese action
         * label.
         */
        public static final String ACTIONNAME = "Action";
        //登录
        public static final String LOGIN_ACTION = "登录";
        //注册
        public static final String REGIST_ACTION = "注册";
        //更换头像
        public static final String CHANGEHEAD_ACTION = "更换头像";
        //更换背景
        public static final String CHANGEBG_ACTION = "更换背景";
        //帐号管理
        public static final String ACCOUNTMANAGER_ACTION = "帐号管理";
        //查看通知
        public static final String NOTIFACTION_ACTION = "查看通知";
        //查看附近人
        public static final String NEARPEOPLE_ACTION = "查看附近人";
        //综合新闻
        public static final String WORLDNEWS_ACTION = "综合新闻";
        //本地新闻
        public static final String LOCALNEWS_ACTION = "本地新闻";

        //发帖上传图片
        public static final String SENDTOPICUPLOADPIC_ACTION = "发帖上传图片";
        //回帖上传图片
        public static final String TOPICUPLOADPIC_ACTION = "回帖上传图片";
        //论坛热帖
        public static final String BBSHOT_ACTION = "论坛热帖";
        //论坛最新
        public static final String BBSNEWS_ACTION = "论坛新帖";
        //论坛搜索
        public static final String TOPICSEARCH_ACTION = "论坛搜索";
        //论坛@
        public static final String BBSAT_ACTION = "论坛@";
        //论坛赞
        public static final String BBSPRAISE_ACTION = "论坛赞";
        //新闻举报
        public static final String NEWSREPORT_ACTION = "新闻举报";
        //帖子举报
        public static final String TOPICREPORT_ACTION = "帖子举报";
        //帖子收藏
        public static final String TOPICFAV_ACTION = "帖子收藏";
        //版块收藏
        public static final String FORMFAV_ACTION = "版块收藏";
        //版块取消收藏
        public static final String FORMCANCELFAV_ACTION = "版块取消收藏";
        //注销
        public static final String LOGINOUT_ACTION = "注销";
        //个人资料修改
        public static final String INFOMOTIFY_ACTION = "个人资料修改";
        //新闻邮件分享
        public static final String NEWSEMAILSHARE_ACTION = "新闻邮件分享";
        //新闻短信分享
        public static final String NEWSMESSAGESHARE_ACTION = "新闻短信分享";
        //新闻微信好友分享
        public static final String NEWSWECHATSHARE_ACTION = "新闻微信好友分享";
        //新闻微信朋友圈分享
        public static final String NEWSWEMEMONTSSHARE_ACTION = "新闻微信朋友圈分享";
        //帖子邮件分享
        public static final String TOPICEMAILSHARE_ACTION = "帖子邮件分享";
        //帖子短信分享
        public static final String TOPICMESSAGESHARE_ACTION = "帖子短信分享";
        //帖子微信好友分享
        public static final String TOPICWECHATSHARE_ACTION = "帖子微信好友分享";
        //帖子微信朋友圈分享
        public static final String TOPICWEMEMONTSSHARE_ACTION = "帖子微信朋友圈分享";
        //使用私信
        public static final String SENDPRICATELETTER_ACTION = "使用私信";
    }




}
