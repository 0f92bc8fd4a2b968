/*
 * Holds the server endpoint addresses the client sends requests to, as string constants that any
 * class can read directly or by implementing the interface. Endpoints built as HOST plus a path
 * target the first server. Most NEWURL_ entries and several URL_ entries are full literals on the
 * second server, and a few literals point at the first server without using HOST. Every field is a
 * compile-time constant, so callers keep their own inlined copy, and changing a value means
 * rebuilding those callers too.
 */
package com.brivedor.meal.network;

/**
 * Fields declared here are implicitly public, static and final even without the modifiers.
 */
public interface UrlAttr {

	/**
     * http接口的域名
     */
    public static final String HOST = "http://api1.service.example/index.php/";

    /**
     * 新接口的域名
     */
    public static final String NEWHOST = "http://api2.service.example/index.php/";

    // 用户id参数名
    public static final String PARAM_USERID = "userid";

    // 用户数据相关的接口地址
    public static final String URL_LOGIN = HOST + "User/login";

    /**
     * This is a full literal on the second server rather than NEWHOST plus a path, so editing
     * NEWHOST leaves it unchanged; the same holds for every other literal second-server address
     * here.
     */
    public static final String NEWURL_LOGIN = "http://api2.service.example/index.php/User/login";

    /**
     * Registration on the first server. The V2 constant below points at a separate Userv2 path on
     * the same host.
     */
    public static final String URL_REGISTER = HOST + "User/mainRegister";
 
    //注册接口V2
    public static final String URL_REGISTER_V2 = HOST + "Userv2/mainRegister";
    /**
     * Despite the V2 name, this uses the same User/mainRegister path as URL_REGISTER, only on the
     * second server.
     */
    public static final String NEWURL_REGISTER_V2 = "http://api2.service.example/index.php/User/mainRegister";
    // 获取验证码
    public static final String URL_GETCODE = HOST + "User/getCode";    
    
    //验证验证码---先验证后注册
    public static final String URL_CHECKCODE = HOST + "User/checkCode";
    
    //同意拒绝被意向的接口
    public static final String URL_CONFIRM = HOST + "Message/confirm";
    
    //意向者拒绝实际发起人的接口
    public static final String URL_INDEX_CONFIRM = HOST + "Indexv2/ProposerJude";
    
    //意向者同意实际发起人的接口
    public static final String URL_INDEX_CONFIRM_INITIATORJUDE = HOST + "Index/InitiatorJude";
    
    //退出登陆接口
    public static final String NEWURL_LOGOUT = "http://api2.service.example/index.php/User/clearclient";

    // 忘记密码1
    public static final String URL_FORGET_PWD = HOST + "User/changeFgtPas";

    // 忘记密码2
    public static final String URL_FGTCODE = HOST + "User/getFgtCode";

    //获取我的信息
    public static final String URL_USER_ME = HOST + "User/me";
    
    //获取信息接口的地址
    public static final String NEWURL_USER_ME = "http://api2.service.example/index.php/User/homepage";

    /**
     * Holds the same string as NEWURL_USER_ME, so both names reach one endpoint, but editing one
     * does not change the other.
     */
    public static final String URL_HOMEPAGE = "http://api2.service.example/index.php/User/homepage";
    
    //获取排序好的关系信息
    public static final String NEWURL_RELATION_ALL = "http://api2.service.example/index.php/Relation/all";

    // 获取用户头像
    public static final String URL_USER_IMAGE = HOST + "User/image";
    
    //头像上传的接口
    public static final String NEWURL_USER_IMAGE = "http://api2.service.example/index.php/AvatarImg/upload";
    
    // 上传头像
    public static final String URL_UPDATE_IMAGE = HOST + "User/imageChange";
    
    //删除图片的接口
    public static final String NEWURL_DELETE_IMAGE = "http://api2.service.example/index.php/AvatarImg/deleteImage";
    // 修改绑定手机号接口
    public static final String NEWURL_USER_PHONEUPDATE = "http://api2.service.example/index.php/Phone/updatePhone";
    

    // 更新用户详信息
    public static final String URL_USER_UPDATE = HOST + "User/update";

    // 更新用户信息的接口
    public static final String NEWURL_USER_UPDATE = "http://api2.service.example/index.php/User/update";
    //更新用户信息V2
    public static final String URL_USER_UPDATE_V2 = HOST + "Userv2/update";
    
    // 绑定微博
    public static final String URL_WEIBOKEY = HOST + "User/weibo";

    // 最新饭局接口 HOME
    public static final String URL_INDEX = HOST + "Index";
    
    //邀请获取群朋友接口
    public static final String URL_SECRETARY = "http://api2.service.example/index.php/Secretary/index";

    // 所需要的属性接口
    public static final String URL_PURPOSE = HOST + "Purpose";

    // 获取地址
    public static final String URL_LOCATION = HOST + "Index/getpromary";

    // 获取地址
    public static final String URL_LOCATION1 = HOST + "Index/getcity";

    // 获取修改
    public static final String URL_UPDATE = HOST + "Index/update";

    // 图片前缀
    public static final String URL_IMAGE = "";

    // 语音路劲的前缀
    public static final String URL_VOICE = "http://api1.service.example/Voices/";

    // 马上开吃接口
    public static final String URL_SEND_MEAL = HOST + "Insert/index";
    
    //创建饭局接口V2
    public static final String URL_SEND_MEAL_V2 = HOST + "Insertv2/index";

    /**
     * Shares the Message path prefix on the first server with URL_CONFIRM and URL_REPORT. The
     * comment, confirm-actor, cancel-actor and new-actor endpoints below use Message paths on the
     * second server instead.
     */
    public static final String URL_APPLY = HOST + "Message/index";
    
    //评论饭局接口
    public static final String URL_COMMENT = "http://api2.service.example/index.php/Message/comment";
    
    //评论显示接口
    public static final String URL_GETCOMMENTS = HOST + "Cook/getComment";
    
    //删除评论接口
    public static final String URL_DELCOMMENT = HOST + "Cookv2/delComment";
    
    //申请者接口
    public static final String URL_ACTOR_TG = "http://api2.service.example/index.php/Message/confirm";
    
    //取消申请者接口
    public static final String URL_QXBM = "http://api2.service.example/index.php/Message/cancelActor";
    
    //补位申请饭局地址
    public static final String URL_NEWACTOR  = "http://api2.service.example/index.php/Message/newactor";

    // 删除图片的接口
    public static final String URL_DELETE_IMAGE = HOST + "User/deleteImage";

    // 更新或者修改个人信息
    public static final String URL_USERINFO = HOST + "User";

    // 提交评论接口
    public static final String URL_SUBMITCOMMENT = HOST + "Cook/insertComment";

    // 修改个人信息
    public static final String URL_EDITUSERINFO = "http://api2.service.example/index.php/User/update";
    //修改密码的接口
    public static final String URL_CHANGEPASSWORD = "http://api2.service.example/index.php/User/changePassword";
    //重置密码的接口
    public static final String URL_RESETPASSWORD = "http://api2.service.example/index.php/User/resetPassword";

    /**
     * Insert/update on the first server, the counterpart of URL_SEND_MEAL's Insert/index. The V2
     * variant below uses an Insertv2 path with a different action name.
     */
    public static final String URL_SEND_MEAL_NOVOICE = HOST + "Insert/update";

    // 发起饭局无语音获取变量的接口
    public static final String URL_SEND_MEAL_NOVOICE_V2 = HOST + "Insertv2/test_update";
    
    /**
     * The chat endpoints are built on HOST, so they move with the first server's address.
     */
    public static final String URL_CHAT_LOCATION = HOST + "Chat/location";

    public static final String URL_CHAT_IMG = HOST + "Chat/image";

    /**
     * The bare Cook path on the first server. NEWURL_COOK is the same path on the second server,
     * and URL_COOK_V2 is the Cookv2 path on the first.
     */
    public static final String URL_COOK = HOST + "Cook";

    public static final String NEWURL_COOK = "http://api2.service.example/index.php/Cook";

    public static final String URL_COOK_GETONE = HOST + "Cook/getOne";
    
    /**
     * A Cook sub-path on the second server, while URL_COOK_BY_ID_V2 below reaches a Cookv2
     * sub-path on the first.
     */
    public static final String URL_COOKINFO = "http://api2.service.example/index.php/Cook/getCookById";

    public static final String URL_COOK_V2= HOST +"Cookv2";
    
    //通过饭局id获取饭局的接口
    public static final String URL_COOK_BY_ID_V2 = HOST + "Cookv2/cookById";
    
    //删除饭局接口
    public static final String URL_COOK_DEL = HOST + "Cookv2/delCook";

    // 举报
    public static final String URL_REPORT = HOST + "Message/report";

    public static final String URL_USERINFO_NAMEIMG = HOST + "/User/info";

    // 获取通知
    public static final String URL_NOTICE = HOST + "User/getnotice";

    // 密码修改
    public static final String URL_CHANGE_PWD = HOST + "User/changePas";
    
    //获取饭局数
    public static final String URL_COUNTS_FAQI  = HOST + "Publics/public_s";
    
    /**
     * A Contacts path on the second server, like NEWURL_CONTACTS_TEL and URL_NEARBYFANYOU.
     */
    public static final String NEWURL_SETSHARED = "http://api2.service.example/index.php/Contacts/setShare";
    
    //获取电话号码
    public static final String NEWURL_CONTACTS_TEL = "http://api2.service.example/index.php/Contacts/telList";
    
    public static final String URL_REJECT_DELETE = HOST + "User/delPass";
    public static final String URL_ISREJECT = HOST +"User/getPass";
    
    //开关设置
    public static final String NEWURL_FREE_SWITCH  = "http://api2.service.example/index.php/Switch/free_today";
    public static final String NEWURL_BLINDDATE_SWITCH  = "http://api2.service.example/index.php/Switch/blind_date";
    /**
     * Unlike the Switch paths around it, this state query uses a User path on the same server.
     */
    public static final String NEWURL_BLINDDATEANDFREE_STATE  = "http://api2.service.example/index.php/User/getMyMarryInfo";
    public static final String NEWURL_BLINDDATETEXT  = "http://api2.service.example/index.php/Switch/mother_marry";
    
    //设置关注,取消关注和拉入黑名单
    public static final String URL_RELATION_UNFOLLOW = "http://api2.service.example/index.php/Relation/defriending";
    /**
     * These relation actions go to the second server, while the fans, followed and friends lists
     * below are Relation paths built on the first server's HOST.
     */
    public static final String URL_RELATION_FOLLOW = "http://api2.service.example/index.php/Relation/attention";
    /**
     * Although grouped with the relation calls, this is a Message path.
     */
    public static final String URL_RELATION_MESSAGE = "http://api2.service.example/index.php/Message/message";

    //粉丝、关注和好友列表
    public static final String URL_USER_FANS = HOST + "Relation/fans";
    public static final String URL_USER_FOLLOWED = HOST + "Relation/followed";
    public static final String URL_USER_FRIENDS = HOST + "Relation/friends";

    //获取所在行业
    public static final String NEWURL_FANYOU_GETINDUSTRY = "http://api2.service.example/index.php/User/getIndustry";
    
    //获取附近的饭友
	public static final String URL_NEARBYFANYOU = "http://api2.service.example/index.php/Contacts/nearbyContacter";
 
	//获取访客
	public static final String URL_VISITORVIEWS = "http://api2.service.example/index.php/User/myvisitors";
    
	/**
	 * A literal naming the same server as HOST rather than HOST plus a path, so a change to HOST
	 * would not carry over to this constant or the two below.
	 */
	public static final String URL_MYSELF_START = "http://api1.service.example/index.php/User/mycooks";
    
	//获取访客
	public static final String URL_MYSELF_VISITORS = "http://api1.service.example/index.php/User/myvisitors";
    
	public static final String URL_MYSELF_APPLY = "http://api1.service.example/index.php/User/myapplys";
	
	//获取所在行业
    public static final String URL_INDUSTRYVIEWS = "http://api2.service.example/index.php/User/getIndustry";
    
    /**
     * User/info on the second server; URL_USERINFO_NAMEIMG reaches a User/info path through HOST
     * on the first. URL_INDUSTRYVIEWS above repeats NEWURL_FANYOU_GETINDUSTRY's value, in the same
     * way NEWURL_USER_ME and URL_HOMEPAGE match.
     */
    public static final String NEWURL_USERINFO = "http://api2.service.example/index.php/User/info";
    
}
