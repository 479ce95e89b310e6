package com.norvetra.notice;

/**
 * 消息提醒 消息对应类型
 * 
 */
public class FunctionType {

    /**
     * Codes are neither contiguous nor ordered, so compare them only by value. Each must stay
     * unique, or two types become indistinguishable.
     */
    public static final int Study = 2;// 作业

    public static final int TeacherTalk = 3;// 老师说

    public static final int FriendCircle = 4;// 个人空间|圈子

    public static final int NOTICE = 5;// 通知

    public static final int ORDER_FORM_CODE = 16;// 表单

    public static final int VOTE = 10;// 投票

    public static final int SURVEY = 111;// 问卷
    
    /**
     * Kept distinct from NOTICE (5) even though both are labelled 通知.
     */
    public static final int WEB_NOTICE_FUNCTION = 115;// 通知
    
    public static final int PrincipalMailbox = 18;// 校长信箱
    
    public static final int SCAN_ERCODE = 8;// 扫码
    
    public static final int MY_ACCOUNT = 121;// 我的账号

    public static final int MY_MORE_ACCOUNT = 122;// 更多账号
    
    public static final int MY_PICTURE = 123;//我的相册
    
    public static final int MY_FAVORITE = 124;//我的收藏
    
    public static final int MY_INVITE = 125;//好友邀请
    
    public static final int MY_SETTING = 126;//设置
    
    public static final int MY_PERSON_INFO = 127;//个人中心
    
}
