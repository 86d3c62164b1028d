/*
 * Holds the app's shared constants as public static final fields, with no instance state or
 * methods. Relative endpoint paths come first, grouped by a prefix before the slash. The server
 * host, port and name follow, then SharedPreferences and Intent key strings, fragment tags, status
 * and state codes, request and result codes, limits and timeouts. Only IMAGE_SD_PATH and
 * FILE_DIR_PATH are computed, once, when the class is first initialized; every other field is a
 * compile-time constant.
 */
package com.zennelio.decoration.global;

import android.os.Environment;

/**
 * The Java compiler inlines every field here whose initializer is a literal or constant expression
 * into the classes that read it. A changed value therefore only takes effect in those classes once
 * they are recompiled too.
 */
public class Constant {

    /**
     * Endpoint paths are relative, written as prefix/action with no leading or trailing slash; the
     * prefixes used are ManagerHome, ManagerProject, ManagerNode, MessageApi, ManagerComment,
     * AccountApi, ManagerPersonal and SystemApi.
     */
    public static final String DisplayHomeView = "ManagerHome/DisplayHomeView"; //首页显示项目
    public static final String TodayPlan = "ManagerHome/TodayPlan"; //获取今天工作计划

    public static final String GetProjectLists = "ManagerProject/GetProjectLists";   //获取全部项目清单
    public static final String GetProjectNameLists = "ManagerProject/GetProjectNameLists";   //获取项目名称和项目id清单
    public static final String AddPlan = "ManagerProject/AddPlan";  //添加计划
    public static final String DisplayNodeView = "ManagerProject/DisplayNodeView";  //获取所有节点

    public static final String GetRealPhotos = "ManagerNode/GetRealPhotos";  //获取实时照片
    public static final String GetStandardPhotos = "ManagerNode/GetStandardPhotos";  //获取标准照片
    public static final String AddRealPhoto = "ManagerNode/AddRealPhotos";  //上传实时图片

    public static final String AddCheckResult = "ManagerNode/AddCheckResult";  //添加巡检结果
    public static final String GetCheckResult = "ManagerNode/GetCheckResult";  //查询巡检结果
    public static final String GetDelayReason = "ManagerNode/GetDelayReason";  //查询节点延期原因
    public static final String ModifiedDelayReason = "ManagerNode/ModifiedDelayReason"; //修改节点延期原因
    public static final String StartNode = "ManagerNode/StartNode";  //更新节点状态（开始）
    public static final String EndNode = "ManagerNode/EndNode";  //更新节点状态（结束）
    public static final String PayNode = "ManagerNode/PayNode";//更新节点支付方式

    public static final String GetMessageDetail = "MessageApi/GetMessageDetail";
    public static final String GetManagerMessages = "MessageApi/GetManagerrMessages";
    public static final String DeleteManagerMessage = "MessageApi/DeleteManagerMessage";

    public static final String GetCommentsList = "ManagerComment/GetCommentsList";
    public static final String GetCommentsProject = "ManagerComment/GetCommentsProject";
    public static final String GetCommentsProjectNode = "ManagerComment/GetCommentsProjectNode";
    public static final String AddReply = "ManagerComment/AddReply";
    public static final String AddComment = "ManagerComment/AddComment";
    public static final String GetNodeScore = "ManagerComment/GetNodeScore";

    /**
     * GetLogin and Login carry no prefix, so each is a single path segment, unlike the
     * prefix/action endpoints around them.
     */
    public static final String GetLogin = "ManagerLogin";
    /**
     * The AccountApi prefix here is the same text as ServerAccount further down.
     */
    public static final String BindManagerClientID = "AccountApi/BindManagerClientID";
    public static final String GetBasicInformation = "ManagerPersonal/GetBasicInformation";
    public static final String GetModifiedInformation = "ManagerPersonal/ModifiedInformation";
    public static final String GetModifiedPwd = "ManagerPersonal/ModifiedPwd";

    public static final String GetSystemTime = "SystemApi/GetSystemTime";  //获取系统时间

    public static final String ManagerCheckUpdate = "SystemApi/ManagerCheckUpdate";  //版本更新
    public static final String ManagerFeedBack = "SystemApi/ManagerFeedBack";  //意见反馈

    public static final String Login = "getTokenInfo";

    /**
     * ServerHost already includes the https scheme and has no trailing slash or port, so it is a
     * scheme plus host rather than a bare host name.
     */
    public static final String ServerHost = "https://server.example"; //发布版本
    /**
     * Kept as a String, "443", rather than an int.
     */
    public static final String ServerPort = "443";
    /**
     * ServerName and ServerAccount are single path segments without slashes.
     */
    public static final String ServerName = "AppWebAPI";
    public static final String ServerAccount = "AccountApi";  //账户Api

    /**
     * These are a file name and key names, not stored values: SHARED_PREFERENCES_NAME names the
     * preferences file "data", and the strings after it are keys under which host, port, name,
     * account and client ID entries can be kept.
     */
    public static final String SHARED_PREFERENCES_NAME = "data";
    public static final String HTTP_SERVER_HOST = "http_server_host";
    public static final String HTTP_SERVER_PORT = "http_server_port";
    public static final String HTTP_SERVER_NAME = "http_server_name";
    public static final String ACCOUNT_KEY = "account_key";
    public static final String ACCOUNT = "account";
    public static final String CLIENT_ID_KEY = "client_id_key";

    public static final String APP_LAUNCHER_METHOD_KEY = "app_launcher_method_key";
    public static final String APP_LAUNCHER_PUSH = "app_launcher_push";

    public static final String JUMP_TO_FIRST_PAGE = "jump_to_first_page";
    public static final String JUMP_TO_SECOND_PAGE = "jump_to_second_page";

    //首页按钮名字
    public static final String TITLE_NAME = "title_name";
    public static final String CUSTOMER_CODE_KEY = "customer_code_key";
    public static final String TIME_KEY = "time_key";
    public static final String DISTRIB_DATE_KEY = "distrib_date_key";
    public static final String DAM_CODE = "dam_code";
    public static final String ROUTE_CODE = "route_code";
    public static final String ROUTE_NAME = "route_name";
    public static final String NODE_ID = "node_id";
    public static final String NODE_CODE = "node_code";
    public static final String NODE_NO = "node_no";
    public static final String NODE_NAME = "node_name";
    public static final String IS_WORK_DONE = "is_work_done";
    public static final String TASK_NAME = "task_name";
    public static final String TASK_CODE = "task_code";
    /**
     * COMFIRM_PAYMENT holds a code value, "2", rather than a key name like the strings around it.
     */
    public static final String COMFIRM_PAYMENT = "2";

    public static final String NODE_POSITION = "node_position";
    public static final String PROJECT_ID = "project_id";
    public static final String PHOTO_DESCEIPTION = "phtoto_description";
    public static final String CURRENTIMG = "current_img_key";
    public static final String CURRENTIMG1 = "current_img_key1";
    public static final String COMMIT_CHECK_PHOTO = "commit_check_photo";
    public static final String COMMIT_REAL_PHOTO = "commit_real_photo";

    public static final int CAMERA = 1; //启动照相
    public static final int ACTION_GET_CONTENT_RESULT_CODE = 1;  //从SD卡选择图片返回结果码
    public static final int PHOTO_DIR_RESULT_CODE = 2;  //图片浏览器返回结果码

    /**
     * Fragment tags are five-digit strings whose leading digit groups them into 1000x, 2000x and
     * 3000x. All twelve values are distinct, so a new tag must avoid the existing ones to stay
     * unique.
     */
    public static final String STANDARD_PHOTO_FRAGMENT = "20005";   //标准图片标签
    public static final String CUSTOMER_PICTURE_FRAGMENT = "10001";   //客户实时照片标签
    public static final String FOCUS_FRAGMENT = "10002";    //巡检焦点标签
    public static final String CHECK_FRAGMENT = "10003";    //巡检结果标签
    public static final String EVALUATION_FRAGMENT = "10004";    //客户评价标签

    public static final String WORKER_PICTURE_FRAGMENT = "20001";   //工人实时照片标签
    public static final String REASON_FRAGMENT= "20002";     //延期原因标签
    public static final String WORKER_CHECK_FRAGMENT= "20003";     //工人巡检结果标签
    public static final String REPLY_FRAGMENT= "20004";     //回复标签
    public static final String PROJECT_TYPE_FRAGMENT = "30001";     //图片标签

    public static final String WORKING_DONE_FRAGMENT = "30002";
    public static final String WORKING_ORDER_FRAGMENT = "30003";
    /**
     * Project types are the string codes "1", "2" and "0". As Strings they match only through
     * equals, not ==, so a numeric value from elsewhere must be turned into text before comparing.
     */
    public static final String PROJECT_TYPE_WORKING_NOW = "1";
    public static final String PROJECT_TYPE_WORKING_DONE = "2";
    public static final String PROJECT_TYPE_WORKING_ORDER = "0";
    /**
     * Integer message code in the 1000xx range. LOAD_CODE_SUCCESS and LOAD_CODE_FALID use the same
     * range, and 100003, 100004 and 100008 are all distinct.
     */
    public static final int COMMENT_LISTVIEW_REPLY_MESSAGE = 100008;

    public static final String COMMON_WARNING_DIALOG_TITLE_KEY = "common_warning_dialog_title_key";
    public static final String COMMON_WARNING_DIALOG_CONTEXT_KEY = "common_warning_dialog_context_key";

    //个人信息
    public static final String USER_INFO_TITLE_NAME = "个人中心";
    public static final String MODIFY_INFO_TITLE_NAME = "修改资料";
    public static final String MY_EVAlUTION_TITLE_NAME = "我的评价";

    public static final String MY_REPLAY_DETAil_MODEL = "my_replay_detail_model"; //跳转时，传过来的值
    public static final String CHANGE_INFO_FLAG = "change_info_flag";
    public static final String CHANGE_INFO_TEXT = "change_info_text";
    public static final int CHANGE_INFO_TEXT_MAX = 40;

    //回复
    public static final String REPLY_KEY = "reply_key";
    public static final String MESSAGE_ID_KEY = "message_id_key";
    public static final int TEXT_MAX = 200; //回复字节最多200

    /**
     * Built at class initialization from the external storage root plus "/decorationM/Image/". For
     * example, a root of /storage/emulated/0 gives /storage/emulated/0/decorationM/Image/. The
     * trailing slash lets a file name be appended directly, and the value equals FILE_DIR_PATH +
     * "/Image/".
     */
    public static final String IMAGE_SD_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/decorationM" + "/Image/";
    public static final String NICK_NAME_KEY = "nick_name_key";

    //全局图片下载
    public static final int downLoadPause = 3;   //下载暂停

    /**
     * Same root as IMAGE_SD_PATH but without a trailing slash, e.g.
     * /storage/emulated/0/decorationM. It is not a compile-time constant, so readers fetch it from
     * this class at run time instead of inlining it.
     */
    public static final String FILE_DIR_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/decorationM";
    public static final String USER_NAME_VALUE = "user_name_value";//存在本地的账号
    public static final String USER_PASSWORD_VALUE = "user_password_value";//存在本地的密码
    public static final String USER_CODE = "user_code";//存在本地的user_code


    public static final String USER_PASSWORD_REMEMBER = "user_password_remember";//是否保存密码
    public static final String USER_NAME_REMEMBER = "user_name_remember";//是否保存用户名
    /**
     * Response and state codes are plain strings compared case-sensitively. NULL_ERROR_CODE and
     * MESSAGE_NULL_ERROR hold the same text "NullError", so either one matches the same response.
     */
    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_ERROR = "error";
    public static final String NODE_STATUS_CODE = "node_status_code";
    public static final String NODE_STATUS_NEEDPAY = "node_status_needpay";
    public static final String NODE_STATUS_ISPAY = "node_status_ispay";
    public static final String NULL_ERROR_CODE = "NullError";
    /**
     * Five node state codes, "0" through "4", kept as strings; a numeric range check on them needs
     * parsing first.
     */
    public static final String NODE_ITEM_STATE_NO_START = "0";
    public static final String NODE_ITEM_STATE_STARTING = "1";
    public static final String NODE_ITEM_STATE_STARTING_DELAY = "2";
    public static final String NODE_ITEM_STATE_ALREADY = "3";
    public static final String NODE_ITEM_STATE_ALREADY_DELAY = "4";
    /**
     * The NEED_PAY and IS_PAY flags both use "1" for true and "0" for false.
     */
    public static final String NEED_PAY_TRUE = "1";
    public static final String NEED_PAY_FALSE = "0";
    public static final String IS_PAY_TRUE = "1";
    public static final String IS_PAY_FALSE = "0";
    public static final String MESSAGE_OK = "OK";
    public static final String MESSAGE_SYSTEM_ERROR = "SystemError";
    public static final String MESSAGE_NULL_ERROR = "NullError";
    public static final String MESSAGE_PARAM_ERROR = "ParamError";
    public static final String MESSAGE_TYPE_KEY = "message_type_key";
    public static final String ON_LOGIN_KEY = "on_login_key";
    public static final String IMAGE_URL_LIST_KEY = "image_url_list_key";
    public static final String IMAGE_POSITION_KEY = "image_position_key";
    /**
     * Broadcast action strings share the decoration_m_broadcast_ prefix. An intent filter matches
     * actions as exact strings, so sender and receiver must use the same field.
     */
    public static final String BROADCAST_UPDATE_TAB_MESSAGE_NUM_ACTION = "decoration_m_broadcast_update_tab_message_num_action";
    public static final String BROADCAST_CANCEL_OTHER_NOTIFICATION_ACTION = "decoration_m_broadcast_cancel_other_notification_action";
    public static final String BROADCAST_LOAD_NEW_MESSAGE_ACTION = "decoration_m_broadcast_load_new_message_action";

    public static final String NOTIFICATION_SOUND = "notification_sound";
    public static final String NOTIFICATION_VIBRATE = "notification_vibrate";
    public static final String NOTIFICATION_SETTTIN = "notification_setting";


    public static final int LOAD_CODE_SUCCESS = 100003;
    public static final int LOAD_CODE_FALID = 100004;
    /**
     * Evaluation flags follow the same text convention: "0" for none and "1" for present.
     */
    public static final String HAS_NOT_EVALUATION = "0";
    public static final String HAS_EVALUATION = "1";

    public static final String EVALUATION_MODEL_NODEID = "evaluation_model_nodeid";
    public static final String EVALUATION_MODEL_IS_EVALUATE = "evaluation_model_is_evaliate";
    public static final String EVALUATION_MODEL_SERVICE_ATTITUDE = "evaluation_model_service_attitude";
    public static final String EVALUATION_MODEL_PROCESS = "evaluation_model_process";
    public static final String EVALUATION_MODEL_SATISFACTION = "evaluation_model_satisfaction";
    public static final String EVALUATION_MODEL_TITLE = "evaluation_model_title";


    /**
     * activity的title字体的大小
     */
    public static final int activity_title_bar_textsize = 20;

    public static final int action_bar_title_size = 10000; //加载框最长显示时间
    /**
     * timeOut and connectOut both evaluate to 12 * 1000 = 12000. getOut is 60 * 1000 = 60000, five
     * times as large.
     */
    public static final int timeOut = 12 * 1000;
    public static final int connectOut = 12 * 1000;
    public static final int getOut = 60 * 1000;


    //从Intent取键值对时Key值
    public static final String INTENT_PUT_VALUE_KEY_OF_DIALOG_TITLE = "dialog_title";
    public static final String INTENT_PUT_VALUE_KEY_OF_DIALOG_CONTEXT = "dialog_context";
    public static final String INTENT_PUT_VALUE_KEY_OF_DIALOG_CONFIRM = "dialog_confirm";
    public static final String INTENT_PUT_VALUE_KEY_OF_DIALOG_CANCLE = "dialog_cancle";
    public static final String ACTIVITY_FROM_WHERE = "activity_from_where";

}
