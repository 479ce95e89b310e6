/*
 * Server endpoint addresses, each made by appending a handler name or page path to BASE_URL, so
 * changing BASE_URL moves every endpoint. Entries with %1$s-style markers are templates for
 * positional formatting as in String.format. The number is the argument position and s or d is the
 * type. For example, W_HOMEWORK_ONLINE takes a string key, then an int item id, then an int type.
 */
package com.norvetra.base.model;

public class BaseURL {

	//基础地址
	public static final String BASE_URL = "https://mapi.service.example/api/";
	//公共接口
	public static final String UPDATE_URL = BASE_URL + "GetNewVersion.ashx";
	/**
	 * A plain handler path with no query placeholders, so any parameters are sent separately.
	 */
	public static final String LOCATION_GEOCODER_STATISTICS = BASE_URL + "geocoderStatistics.ashx";

	//新版接口
	/** 获取相册信息列表 */
	public static final String ALBUM_LIST = BASE_URL + "getAlbumList.ashx";
	/** 新版获取通信录 */
	public static final String LINK_LIST = BASE_URL + "GetTalkList_7_0.ashx";
	/**
	 * Address-book and chat lookups come in pairs: one default endpoint and a _MAIL counterpart.
	 */
	public static final String LINK_LIST_MAIL = BASE_URL + "GetMailTalkList.ashx";
	/** 新版获取消息列表 */
	public static final String CHAT_LIST = BASE_URL + "GetChatList_7_0.ashx";
	/**
	 * This is the mail counterpart of CHAT_LIST.
	 */
	public static final String CHAT_LIST_MAIL = BASE_URL + "GetMailChatList.ashx";

	/**
	 * Forwarding is split the same way, with a separate endpoint for mail chats below.
	 */
	public static final String CHAT_FORWARD_DATA = BASE_URL + "ForwardChat.ashx";
	public static final String CHAT_FORWARD_DATA_MAIL = BASE_URL + "ForwardMailChat.ashx";

	/**
	 * Both add-chat endpoints take no placeholders in the URL itself.
	 */
	public static final String CHAT_ADD_DATA = BASE_URL + "AddChat_7_0.ashx";//增加聊天记录(园区)
	public static final String CHAT_ADD_DATA_MAIL = BASE_URL + "AddMailChat.ashx";//增加聊天记录(邮件)
    /**
     * Unlike the add and forward endpoints, recall has no mail variant.
     */
    public static final String CHAT_RECALL_MESSAGE = BASE_URL+"RecallChatMessage.ashx";//撤回消息

    /** 获取首页 */
    public static final String GET_HOME_PAGE = BASE_URL + "GetHomePage_7_0.ashx";
	/** 获取新消息列表 */
	public static final String GET_NEW_MESSAGE = BASE_URL + "GetNewList_7_1.ashx";
    /** 新版获取成长记录 */
	public static final String JX_LIST = BASE_URL + "GetJxList_7_1.ashx";
    /** 新版获取个人信息列表 */
	public static final String GET_ME_LIST = BASE_URL + "GetMeList.ashx";
	/** 新版修改密码 */
	public static final String CHANGE_PASSWORD = BASE_URL + "UpdatePassword_7_0.ashx";
	/** 新版设置用户基本信息 */
	public static final String CHANGE_USERINFO = BASE_URL + "UpdateUserInfo_7_0.ashx";
	/** 上传用户头像 */
	public static final String UPLOAD_USER_PHOTO = BASE_URL + "UpdateHeadImg_7_0.ashx";

	/** 广告位信息 */
	public static final String GET_ADVERTISEMENT = BASE_URL + "getAdvertisementInfo.ashx";
    /**
     * Saving and deleting album pictures use separate handlers from ALBUM_LIST, which reads the
     * list.
     */
    public static final String SAVE_TO_ALBUM = BASE_URL + "savePicture.ashx";
    public static final String DEL_IMAGE_FROM_ALBUM = BASE_URL + "deletePicture.ashx";
    //注册H5
	public static final String REGISTER_WEB_PAGE = BASE_URL + "UserReg/%1$s";
	//忘记密码地址
	public static final String FORGET_PASSWORD = BASE_URL + "MobilePage/ResetPwd.aspx?clienttype=%1$s&oid=%2$s&key=%3$s";
	/**
	 * Takes the same first two arguments as FORGET_PASSWORD, client type then oid, but no key.
	 */
	public static final String USER_AGREEMENT = BASE_URL + "MobilePage/UserAgreement.aspx?clienttype=%1$s&oid=%2$s";

	//教学平台
	public static final String GET_STUDY_ITEMS = BASE_URL + "GetStudyItem_8_0.ashx";

	/**课本图片*/
	public static final String STUDY_PICTURE_BOOK = BASE_URL + "GetDrawBook.ashx?key=%1$s&id=%2$s&Lang=%3$s";
	/**
	 * Unlike the picture-book and word templates around it, this has no placeholders.
	 */
	public static final String STUDY_COUNT = BASE_URL + "AddStudySituation.ashx";
	/**课本单词*/
	public static final String STUDY_GET_WORD = BASE_URL + "getWordInfo.ashx?key=%1$s&id=%2$s&Lang=%3$s";

	/**绘本上传*/
	public static final String STUDY_PICTURE_BOOK_UPLOAD = BASE_URL + "UploadPictureBook.ashx";
	//作业
	/** 作业列表 */
	public static final String LINK_LIST_HOMEWORK = BASE_URL + "GetHomeworkStudentList.ashx";
	/**提交微作业*/
	public static final String W_DO_MEDIA_WORK = BASE_URL + "doMediaWork.ashx";
	/**查看学生多媒体作业*/
	public static final String W_GET_STU_MEDIA_WORK = BASE_URL + "viewStuMediaWork.ashx";
    /**查看多媒体作业场景*/
    public static final String W_GET_MEDIA_WORK_SECNE = BASE_URL + "getMediaWorkScene.ashx";
	/**查看多媒体作业数据*/
	public static final String W_GET_MEDIA_WORK_DATA = BASE_URL + "viewMediaData.ashx";
    /**查看多媒体微作业*/
    public static final String W_GET_MEDIA_WORK = BASE_URL + "viewMediaWork.ashx";
	/**布置多媒体微作业*/
	public static final String W_ASSIGN_MEDIA_WORK = BASE_URL + "AssignMediaWork.ashx";
	/**上传多媒体数据*/
	public static final String W_UPLOAD_MEDIA_WORK_DATA = BASE_URL + "uploadMediaData.ashx";

    /**多媒体北微作业点评*/
    public static final String W_SCORE_MEDIA_WORK = BASE_URL + "addMediaWorkScore.ashx";

	/**在线作业*/
	public static final String W_HOMEWORK_ONLINE = BASE_URL + "v3/homework/AssignWebWork?key=%1$s&itemid=%2$d&type=%3$d";

	//动态
	public static final String DYNAMIC_ADD = BASE_URL + "trends_add.ashx";
	/**
	 * The list of posts is fetched page by page through this handler.
	 */
	public static final String DYNAMIC_LIST = BASE_URL + "get_trends_list_page.ashx";
	/**
	 * Deletes a single post; any post id goes with the request, not in the address.
	 */
	public static final String DYNAMIC_DELETE = BASE_URL + "trends_delete.ashx";
	/**
	 * A separate handler from the paged DYNAMIC_LIST above.
	 */
	public static final String DYNAMIC_UPDATE_LIST = BASE_URL + "get_trends_list_0.ashx";
	//根据classid获取班级动态
	public static final String DYNAMIC_LIST_BY_CLASSID = BASE_URL + "get_class_trends_list_page.ashx";
	//获取某个人的动态
	public static final String DYNAMIC_LIST_BY_USERID = BASE_URL + "get_user_trends_list_page.ashx";
	//获取单个
	public static final String DYNAMIC_LIST_SINGLE = BASE_URL + "get_trend.ashx";
	/**
	 * Uploading a trends cover uses its own handler, apart from DYNAMIC_ADD.
	 */
	public static final String UPLOAD_TRENDS_COVER = BASE_URL + "upload_trends_cover.ashx";

	//评论
	public static final String COMMENT_ADD = BASE_URL + "trends_comment.ashx";
	/**
	 * Pairs with COMMENT_ADD, which shares the trends_comment prefix.
	 */
	public static final String COMMENT_DELETE = BASE_URL + "trends_comment_delete.ashx";

	//直播间
	/** 获取直播间信息(资源，公告) */
	public static final String LIVE_GET_RESOURCE = BASE_URL + "getLiveResource.ashx";

	/** 云直播网络直播功能对接 */
	public static final String SHOW_LIVE_INFO = BASE_URL + "v3/applive/ShowLiveInfo?roomid=%1$s&key=%2$s";

    // 意见反馈
    public static final String FEEDBACK_URL = BASE_URL + "feedback.ashx";
    /** 投票列表 */
    public static final String VOTE_LIST = BASE_URL + "GetVoteList.ashx";
}
