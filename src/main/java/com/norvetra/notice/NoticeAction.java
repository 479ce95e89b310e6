package com.norvetra.notice;

/**
 * Broadcast action strings plus two extra keys (operate_type, dynamic). Senders and receivers
 * match only on the exact string, so changing a value silently breaks the pairing. Prefixes are
 * not uniform (norvetra.action versus norvetra.intent.action), and case varies between upper and lower.
 * DO_SCORE_SUCCESS is just norvetra.action.score. Copy the constant rather than rebuilding the text.
 */
public class NoticeAction {

    /**
     * 后台点击推送消息广播
     */
    public static final String PUSH_MESSAGE = "norvetra.action.PUSH_MESSAGE";

    /**
     * 后台点击推送消息广播测试用
     */
    public static final String PUSH_MESSAGE_TEST = "norvetra.action.PUSH_MESSAGE_TEST";


    /**
     * 动态获取数据 带回的动态操作类型字段（添加|删除|编辑...）
     */
    public static final String DYNAMIC_OPERATE_TYPE = "operate_type";

    /**
     * 动态获取数据 带回的实体（标签/分类..）
     */
    public static final String DYNAMIC_DATA = "dynamic";


    /**
     * 刷新推送消息
     */
    public static final String PUSH_NOTICE_MESSAGE_RESET = "norvetra.action.PUSH_MESSAGE_NOTICE_RESET";

    /**
     * 动态更新广播
     */
    public static final String DYNAMIC_UPDATE = "norvetra.intent.action.UPDATE_DYNAMIC";


    /**
     * 切换账号广播
     */
    public static final String CHANGE_ACCOUNT = "norvetra.action.CHANGE_ACCOUNT";

    /**
     * 退出应用 未获取到权限广播
     */
    public static final String EXIT_APP_NO_PERMISSION = "norvetra.action.EXIT_APP_NO_PERMISSION";


    /**
     * 分享成功广播
     */
    public static final String SHARE_SUCCESS = "norvetra.action.SHARE_SUCCESS";
    
    /**
     * 删除收藏的图片广播
     */
    public static final String DELETE_FAVORITES_IMAGE = "norvetra.action.DELETE_FAVORITES_IMAGE";
    
    /**
     * 更新用户昵称广播
     */
    public static final String UPDATE_USER_NICKNAME = "norvetra.action.UPDATE_USER_NICKNAME";
    
    /**
     * 更新用户头像广播
     */
    public static final String UPDATE_USER_AVATAR = "norvetra.action.UPDATE_USER_AVATAR";

    /**
     * 做作业成功广播通知
     */
    public static final String DO_HOMEWORK_SUCCESS = "norvetra.action.do_homework_success";
    
    /**
     * 给作业打分成功广播通知
     */
    public static final String DO_SCORE_SUCCESS = "norvetra.action.score";
    
    /**
     * 删除作业成功广播通知
     */
    public static final String STUDY_DELETE_SUCCESS = "norvetra.action.study_delete_success";
    
    /**
     * 发布作业成功广播通知
     */
    public static final String CREATE_HOMEWORK_SUCCESS = "norvetra.action.create_homework_success";
    
    /**
     * 下载作业成功通知广播
     */
    public static final String DOWNLOAD_STUDY_SUCCESS = "norvetra.action.download_study_success";
    
    /**
     * 请求校票与消息推送广播
     */
    public static final String REQUEST_HOME_MESSAGE = "norvetra.action.REQUEST_HOME_MESSAGE";
}
