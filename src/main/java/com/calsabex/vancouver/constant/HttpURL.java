/*
 * Holds the server endpoint constants as plain static strings, with no methods. There are two
 * kinds. Base addresses are built by joining DOMAIN_URL with a path. The other values are dotted
 * action names with no host part. The path and URL fields without final can be reassigned at run
 * time, but any URL already joined from them keeps the value it got when the class was
 * initialized.
 */
package com.calsabex.vancouver.constant;

/**
 * 常量
 * 
 * 
 */
public class HttpURL {
	/**
	 * Not final, so it may be reassigned; REAL_URL reads it only once during class initialization,
	 * so a later change here does not reach REAL_URL.
	 */
	public static String COMMON_APIURL = "/app/AppServer.ashx";

	/**
	 * A compile-time constant, so every concatenation below that uses it gets its value no matter
	 * where it is declared.
	 */
	public static final String DOMAIN_URL = "http://api.service.example";

	/**
	 * Must stay declared after COMMON_APIURL, because a static initializer may not read a
	 * later-declared field by its simple name; the result is DOMAIN_URL followed directly by the
	 * path, with no separator added.
	 */
	public static String REAL_URL = DOMAIN_URL + COMMON_APIURL;

	/**
	 * A page address on the same domain rather than an action name, and not final, so it can be
	 * replaced at run time.
	 */
	public static String APP_UPDATE = DOMAIN_URL + "/android.html";

	/**
	 * Like every dotted name in this class, it has no scheme or host, so it is not a usable URL by
	 * itself.
	 */
	public static final String REGIST = "yorkbbs.users.register";

	public static final String LOGIN = "yorkbbs.user.login";

	public static final String GETALLFORUMS = "yorkbbs.forum.getallforums";
	public static final String GETFORUMBYUID = "yorkbbs.forum.getforumbyuid";
	/**
	 * Its string is the GETALLFORUMS string plus a version suffix, so a prefix match on
	 * GETALLFORUMS would also match this one.
	 */
	public static final String FORUMSVERSION = "yorkbbs.forum.getallforums.version";
	public static final String ADDFORUM = "yorkbbs.forum.addforum";

	public static final String DELETEFORUM = "yorkbbs.forum.deluserforum";
	public static final String DELETETOPIC = "yorkbbs.forum.admin.topic.delete";
	/**
	 * Declares three constants in one statement, and all three share the public static final
	 * modifiers.
	 */
	public static final String HOTTOPICS = "yorkbbs.topic.hot.topics",
			TOPICREPLAY = "yorkbbs.topic.replay",
			SHOWTOPIC = "yorkbbs.topic.showtopic";
	public static final String TOPICPICUP = "yorkbbs.topic.pic.up";
	/**
	 * Differs from TOPIC_SAVE only by the underscore but holds a different string, so the two are
	 * not interchangeable.
	 */
	public static final String TOPICSAVE = "yorkbbs.topic.save";

	public static final String NOTICE_LIST = "yorkbbs.user.notice";// 查询我的通知列表
	public static final String HISTORY_LIST = "yorkbbs.user.historylist";// 历史纪录列表
	public static final String HISTORY_DELETE = "yorkbbs.user.delhistory";// 删除历史纪录
	public static final String FANS_LIST = "yorkbbs.user.attention";// 关注/粉丝列表
	public static final String NEAR_LIST = "yorkbbs.user.nearusers";// 附近朋友接口

	public static final String PM_RESET = "yorkbbs.user.pm.reset";// 刷新该用户聊天异常
	public static final String PM_LIST = "yorkbbs.users.pm.list";// 该用户所有的聊天列表
	public static final String PM_USER = "yorkbbs.user.pm.recent";// 最近聊天用户
	public static final String PM_DETAIL = "yorkbbs.users.pm.view";// 聊天详细列表
	public static final String PM_SEND = "yorkbbs.users.pm.send";// 由uid发往uto的短信

	public static final String MY_TOPIC = "yorkbbs.users.topic.post";// 查询我的主题帖
	public static final String MY_REPLY = "yorkbbs.users.topic.replay";// 查询我的跟帖

	public static final String SHOWTOPICBYFORUMID = "yorkbbs.topic.showtopicbyforumid";
	public static final String NEWTOPICS = "yorkbbs.topic.new.topics";
	public static final String RECOMMENDTOPICS = "yorkbbs.topic.rom.topics";

	public static final String TOPIC_PRAISE = "yorkbbs.topic.showtopic.appradd";

	/**
	 * Not the same value as TOPICSAVE above, despite the similar name.
	 */
	public static final String TOPIC_SAVE = "yorkbbs.topic.create.favorites";
	public static final String TOPIC_SEARCH = "yorkbbs.topic.search";
	public static final String FAVOR_TOPIC_LIST = "yorkbbs.topic.get.favoriteslist";
	public static final String FAVOR_TOPIC_DELETE = "yorkbbs.topic.delete.favorites";
	// 上传头像
	public static final String HEAD_UPLOAD = "yorkbbs.users.avatar.upload";
	// 上传背景
	public static final String BG_UPLOAD = "yorkbbs.users.set.app.profilebg";
	public static final String UPDATE_USERINFO = "yorkbbs.users.update";
	// 修改未未知信息
	public static final String CLEAR_LOCATION = "yorkbbs.users.modify.location";
	// 获取个人信息
	public static final String USER_INFO = "yorkbbs.users.info.spaceid";
	/**
	 * Holds the same string as USER_INFO, so a comparison by value cannot tell the two apart.
	 */
	public static final String GETUSERINFO = "yorkbbs.users.info.spaceid";
	public static final String INFO_AREA = "info.area.ontario";
	public static final String INFO_BUSAREA = "info.busarea.list";
	/**
	 * A second base address on its own host, not built from DOMAIN_URL, so changing the domain
	 * leaves it unchanged. It is also final, unlike REAL_URL.
	 */
	public static final String SECOND_URL = "http://mobile.service.example/forsale/AppServer.ashx";
	public static final String SECOND_AREA = "forsale.area";
	public static final String SECOND_ITEM = "forsale.category.children";
	public static final String SECOND_SEARCH = "forsale.item.search";
	public static final String SECOND_LIST = "forsale.item.list";
	public static final String SECOND_DETAIL = "forsale.item.view";
	public static final String SECOND_IMG = "forsale.item_img.post";
	public static final String SECOND_SEND = "forsale.item.post";
	/**
	 * Uses the yorkbbs prefix although it sits among the forsale names.
	 */
	public static final String NEW_MSG = "yorkbbs.user.msgcount";
	// 分类信息
	public static String CATEGORY_APIURL = "/app/AppServer.ashx";
	/**
	 * Evaluated once, from CATEGORY_APIURL declared just above. Its value now equals REAL_URL
	 * because both paths are the same string, but reassigning either path field later updates
	 * neither URL.
	 */
	public static String CATEGORY_URL = DOMAIN_URL + CATEGORY_APIURL;
	// 获取类目
	public static final String CATEGORY_MAIN = "info.category.parent";
	// 获取子分类
	public static final String CATEGORY_CHILD = "info.category.children";
	// 根据分类的父Id或分类Id获取列表数据
	public static final String CATEGORY_LIST = "info.item.list";
	// 根据分类的父Id或分类Id搜索列表数据
	public static final String CATEGORY_SEARCH = "info.item.search";
	/**
	 * Same string as CATEGORY_SEARCH, so both constants name one action.
	 */
	public static final String DISCOVER_NEAR = "info.item.search";
	// 根据分类id获取主题详细信息
	public static final String CATEGORY_DETAIL = "info.item.view";
	// 获得首页肉麻推荐信息
	public static final String CATEGORY_RECOMMEND = "info.recom.items";
	// 留言评论提交
	public static final String CATEGORY_COMMENT_POST = "info.comment.post";
	// 分类信息留言评论读取
	public static final String CATEGORY_COMMENT_LIST = "info.comment.list";
	// 留电请求上送
	public static final String CATEGORY_TEL = "info.user.contacts";
	// 添加收藏
	public static final String CATEGORY_SAVE = "info.item.fav";
	// 获取传单信息详情
	public static final String CATEGORY_FLYER_DETAIL = "info.item.viewflayers";
	// 举报分类信息
	public static final String CATEGORY_REPORT = "info.item.report";
	// 快速搜索
	public static final String CATEGORY_QUICK_SEARCH = "info.search.quick";
	// 我发布的分类信息列表
	public static final String CATEGORY_MY_CATEGROY = "info.usercenter.itemlist";
	// 我收藏的分类信息列表
	public static final String CATEGORY_FAVOR = "info.usercenter.itemfavlist";
	// 删除收藏
	public static final String CATEGORY_FAVOR_DELETE = "info.usercenter.itemfavdel";
	// 我的分类信息留言评论列表
	public static final String CATEGORY_MY_COMMENT = "info.usercenter.itemcommentlist";
	// 浏览历史列表
	public static final String CATEGORY_HIS_LIST = "info.usercenter.itemhistorylist";
	// 移除浏览历史
	public static final String CATEGORY_HIS_DELETE = "info.usercenter.itemhistorydel";
	// 根据id取得图片列表
	public static final String CATEGORY_IMAGE_LIST = "info.item.eatimagelist";
	// 图片上传
	public static final String CATEGORY_IMG_UPLOAD = "info.img.upload";
	// 分类信息发布
	public static final String CATEGORY_POST = "info.item.post";
	// 用户留电排行
	public static final String CATEGORY_RECOMMENT = "info.user.recomcoment";
	// 留电记录
	public static final String CATEGORY_RECORD = "info.item.callrecord";
	// 分类信息
	public static final String CATEGORY_DISCOUNTTYPE = "info.discounttype";
	// 旅游路程
	public static final String CATEGORY_TRAVEL_TYPE = "info.traveltype";
	/**
	 * The last of the info-prefixed names; the names after it return to the yorkbbs prefix, apart
	 * from KILLTOPIC.
	 */
	public static final String CATEGORY_ERROR = "info.item.finderror";

	// 搜索关注粉丝
	public static final String AT_USER_LIST = "yorkbbs.user.atcontact";

	// 获取CMS底层信息
	public static final String INFOMATIONNEWS = "yorkbbs.cms.zixun";
	// 获取图片新闻页
	public static final String PICTURENEWS = "yorkbbs.cms.pic";
	// 社区活动接口
	public static final String LOCALNEWS = "yorkbbs.cms.local.getnews";
	/**
	 * Has no comment of its own; the comment above belongs to LOCALNEWS only.
	 */
	public static final String WORLDNEWS = "yorkbbs.cms.world.getnews";
	// 发条吧页面图片接口
	public static final String FORUMPICS_LB = "yorkbbs.forum.pics";
	// 世界新闻发现广告获取
	public static final String STARTAD = "yorkbbs.cms.start.ad";
	// 世界新闻详细页面
	public static final String NEWS_DETAILS = "yorkbbs.cms.news.shownew";
	public static final String WORLDNEWS_LB = "yorkbbs.cms.news.pics";
	public static final String KILLTOPIC = "admin.kill.user";
	// 设置每条cms的默认字体大小
	public static final String YORKBBS_CMS_TXTSETTING = "yorkbbs.cms.txtsetting";
	// 新闻网cms
	public static final String NEWS_PRAISE = "yorkbbs.cms.news.supportagainst";

}
