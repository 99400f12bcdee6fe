/*
 * Shared string keys, a page size, and one file path computed at runtime under the application's
 * external cache directory.
 */
package com.calsabex.vancouver.constant;

import com.calsabex.vancouver.AppGl;

public class Constants {

    public static final String HTTP_METHOD = "method";

    public static final String USER_FORUM_RECEIVER = "com.calsabex.yorkbbs.user.getforum";
    public static final String BBS_FORWARD_RECEIVER = "com.calsabex.yorkbbs.goto.bbs";

    public static final String NEW_MESSAGE_RECEIVER = "com.calsabex.yorkbbs.new.message";
    public static final String TOPIC_FORUM_RECEIVER = "com.calsabex.yorkbbs.topic.forum";

    public static final String CATEGORY_REMOVE_IMG = "com.calsabex.yorkbbs.info.removeimg";

    public static final String TOPIC_REFRESH_RECEIVER = "com.calsabex.yorkbbs.topic.refresh";

    public static final String TAB_THEME_MODEL = "com.calsabex.yorkbbs.tab.theme";

    public static final String NEW_HASMESSAGE_RECEIVER = "com.calsabex.yorkbbs.new.hasmessage";

    public static final String MESSAGE_NEWNUM_RECEIVER = "com.calsabex.yorkbbs.message.newnum";

    /**
     * A compile-time constant inlined into callers, so a new value takes effect only where those
     * callers are recompiled.
     */
    public static final int PAGESIZE = 30;

    /**
     * The only value not fixed at compile time, so reading it is what initializes this class and
     * calls AppGl.getInstance() at that moment. Any exception there fails this class for all later
     * use.
     */
    public static final String CRASH_LOG = AppGl.getInstance().getExternalCacheDir().getAbsolutePath() + "/crash_log";
}
