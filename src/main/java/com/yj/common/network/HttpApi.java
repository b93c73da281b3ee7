/*
 * Collects the two base server addresses and the relative request paths the network layer sends.
 * The paths are grouped by area: account and SMS codes, files and cloud saving, keyword
 * classification, log upload, messages, fees, versions, orders, goods, payment, feedback and
 * cooperation.
 */
package com.yj.common.network;

public class HttpApi {
    /**
     * Both base URLs are read from system properties when the class is loaded, falling back to the
     * given defaults. They are not final, so they can be reassigned at run time, which changes
     * every later request.
     */
    public static String mainURL = System.getProperty("livestream.mainURL", "https://main.example");
    public static String logURL = System.getProperty("livestream.logURL", "https://log.example");
    /**
     * Each path begins with a slash and is sent as written. Editing a string changes which server
     * endpoint is called, so it must match the server exactly.
     */
    public static final String login = "/SoundCard/login";
    public static final String logout = "/SoundCard/loginout";
    public static final String register_captcha = "/SoundCard/sendSmsCode";
    public static final String reset_captcha = "/SoundCard/resetSendSmsCode";
    public static final String register = "/SoundCard/register";
    public static final String reset_pwd = "/SoundCard/resetPassword";
    /**
     * Paths for file listing, cloud saving and upload.
     */
    public static final String get_latest_all = "/file/queryByParemtIdForToDays";
    public static final String query_list = "/file/queryByParentIdOrFileName";
    public static final String save_to_cloud = "/term/savaForListTerm";
    public static final String upload = "/file/uploadFile";


    /**
     * Paths for classification and keyword queries, and for updating keyword effect.
     */
    public static final String all_classes = "/classify/queryClassifyAll";
    public static final String query_keyword = "/term/queryTermListByUserId";
    public static final String query_list_by_keyword = "/term/queryTermForList";
    public static final String update_keyword_effect = "/term/updateForListTerm";


    public static final String log_upload = "/file/upload";

    /**
     * Paths for messages, fee info, version checks, top-up records, goods queries and the WeChat
     * payment request.
     */
    public static final String latest_notice = "/msg/querymessageForType";
    public static final String notice_list = "/msg/queryMessage";
    public static final String personal_info = "/collectFees/queryCfForUser";
    public static final String version_update = "/version/queryVersion";
    public static final String top_up_record = "/order/queryOrderByUserId";
    public static final String query_goods = "/goods/queryGoodsByType";
    public static final String wechat_pay = "/pay/wechatPayForImage";
    //支付宝支付
    public static final String ali_pay = "/pay/aliPayNotify";

    //反馈
    public static final String feedback = "/feedBack/insertFeedBack";
    //商务合作
    public static final String cooperate = "/Cooperation/insertCooperation";
}
