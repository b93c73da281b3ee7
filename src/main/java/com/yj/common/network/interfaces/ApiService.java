/*
 * Declares the backend endpoints for Retrofit, which builds the implementation at runtime and
 * returns an RxJava Observable of each decoded reply. The paths start with a slash, so Retrofit
 * resolves them from the host root of the base URL and ignores any path in that URL. Form posts
 * use @FormUrlEncoded with @Field, reads use @Query, uploads use @Multipart parts, and JSON lists
 * are sent as a prebuilt @Body. Retrofit leaves out null field, query and header values. Calls
 * after login carry the token in a header named token; the account calls before it send none.
 */
package com.yj.common.network.interfaces;

import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.Effect;
import com.yj.common.network.bean.GoodsItem;
import com.yj.common.network.bean.InfoItem;
import com.yj.common.network.bean.Keyword;
import com.yj.common.network.bean.Notice;
import com.yj.common.network.bean.Pager;
import com.yj.common.network.bean.Response;
import com.yj.common.network.bean.TopUpRecord;
import com.yj.common.network.bean.UserInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * 接口请求
 */
public interface ApiService {
    /**
     * 注册
     *
     * @param phone       手机号
     * @param code        验证码
     * @param password    密码
     * @param inviteCode  邀请码
     * @param phoneModule 类型
     */
    @FormUrlEncoded
    @POST("/SoundCard/register")
    Observable<Response<Object>> register(@Field("phone") String phone, @Field("code") String code, @Field("password") String password, @Field("ac") String inviteCode, @Field("type") String phoneModule);

    /**
     * 注册获取验证码
     *
     * @param phone 手机号
     */
    @GET("/SoundCard/sendSmsCode")
    Observable<Response<Object>> register_captcha(@Query("phone") String phone);

    /**
     * 重置密码
     *
     * @param newPassword 新密码
     * @param code        验证码
     * @param phone       手机号
     */
    @FormUrlEncoded
    @POST("/SoundCard/resetPassword")
    Observable<Response<Object>> reset_pwd(@Field("resetPassword") String newPassword, @Field("code") String code, @Field("phone") String phone, @Field("type") String phoneModule);

    /**
     * 重置密码获取验证码
     *
     * @param phone 手机号
     */
    @GET("/SoundCard/resetSendSmsCode")
    Observable<Response<Object>> reset_captcha(@Query("phone") String phone);

    /**
     * 登陆
     *
     * @param userName 用户名
     * @param passWord 密码
     */
    @GET("/SoundCard/login")
    Observable<Response<UserInfo>> login(@Query("userName") String userName, @Query("passWord") String passWord, @Query("type") String phoneModule);

    /**
     * 退出登陆
     *
     * @param userId 用户id
     * @param token  请求头
     */
    @GET("/SoundCard/loginout")
    Observable<Response<Object>> logout(@Query("id") String userId, @Header("token") String token);

    /**
     * 获取所有分类
     *
     * @param token 请求头
     */
    @GET("/classify/queryClassifyAll")
    Observable<Response<List<Clazz>>> getAllClasses(@Header("token") String token, @Query("deviceId") String deviceId);

    /**
     * 列表查询
     *
     * @param token      请求头
     * @param fileName   文件名 通过文件名查询
     * @param status     状态
     * @param type       类型
     * @param classifyId 分类id
     * @param pageNum    页码
     * @param pageSize   每页数量
     * @param userId     用户id
     */
    @FormUrlEncoded
    @POST("/file/queryByParentIdOrFileName")
    Observable<Response<Pager>> getQueryList(@Header("token") String token, @Field("fileName") String fileName, @Field("status") String status, @Field("type") String type, @Field("classifyId") String classifyId, @Field("pageNum") String pageNum, @Field("pageSize") String pageSize, @Field("userId") String userId);

    /**
     * 查询商品
     *
     * @param token 请求头
     * @param type  类型
     */
    @GET("/goods/queryGoodsByType")
    Observable<Response<List<GoodsItem>>> queryGoods(@Header("token") String token, @Query("type") int type);

    /**
     * 查询充值记录
     *
     * @param token  请求头
     * @param userId 用户id
     */
    @FormUrlEncoded
    @POST("/order/queryOrderByUserId")
    Observable<Response<List<TopUpRecord>>> getTopUpRecords(@Header("token") String token, @Field("userId") String userId);

    /**
     * 检查更新
     *
     * @param token 请求头
     */
    @FormUrlEncoded
    @POST("/version/queryVersion")
    Observable<Response<List<com.yj.common.network.bean.Package>>> getVersions(@Header("token") String token, @Field("type") int type);


    /**
     * 关键字列表
     * @param token 请求头
     * @param userId 用户id
     * @param keyTerm 关键字查询
     */
    @GET("/term/queryTermListByUserId")
    Observable<Response<List<Keyword>>> getKeywords(@Header("token") String token, @Query("userId") String userId, @Query("keyTerm") String keyTerm);

    /**
     *  查询关键词的效果
     * @param token 请求头
     * @param userId 用户id
     * @param termId 关键词id
     * @param type 类型
     */
    @GET("/term/queryTermForList")
    Observable<Response<List<Effect>>> getKeywordEffect(@Header("token") String token, @Query("userId") String userId, @Query("termId") String termId, @Query("type") int type);

    /**
     * 文件上传
     *
     * @param token        请求头
     * @param file         文件
     * @param audioFile    音频文件
     * @param paramsMap    其他参数
     */
    @Multipart
    @POST("/file/uploadFile")
    Observable<Response<Object>> upload(@Header("token") String token, @Part MultipartBody.Part file, @Part MultipartBody.Part audioFile, @PartMap Map<String, RequestBody> paramsMap);

    /**
     * 个人消息查询
     *
     * @param token  请求头
     * @param userId 用户id
     */
    @GET("/collectFees/queryCfForUser")
    Observable<Response<List<InfoItem>>> getPersonalInfo(@Header("token") String token, @Query("userId") String userId);

    /**
     * 反馈
     *
     * @param token   请求头
     * @param userId  用户id
     * @param content 内容
     */
    @GET("/feedBack/insertFeedBack")
    Observable<Response<Object>> feedback(@Header("token") String token, @Query("userId") String userId, @Query("content") String content);

    /**
     * 查询所有消息
     *
     * @param token  请求头
     * @param userId 用户id
     * @param type   消息类型
     */
    @GET("/msg/queryMessage")
    Observable<Response<List<Notice>>> getNoticeList(@Header("token") String token, @Query("userId") String userId, @Query("type") String type);

    /**
     * 查询最新消息
     *
     * @param token  请求头
     * @param userId 用户id
     */
    @GET("/msg/querymessageForType")
    Observable<Response<List<Notice>>> getNoticeLatest(@Header("token") String token, @Query("userId") String userId);

    /**
     * 更新关键词效果
     *
     * @param token 请求头
     * @param body  data
     */
    @POST("/term/updateForListTerm")
    Observable<Response<Object>> updateKeywordEffect(@Header("token") String token, @Body RequestBody body);

    /**
     * 添加关键词
     *
     * @param token 请求头
     * @param body  data
     */
    @POST("/term/savaForListTerm")
    Observable<Response<Object>> addKeyword(@Header("token") String token, @Body RequestBody body);

    /**
     * 微信支付
     * @param token 请求头
     * @param userId 用户id
     * @param goodsId 商品id
     * @param number 商品个数
     * @param payType 类型
     */
    @GET("/pay/wechatPayForImage")
    Observable<ResponseBody> wechatPay(@Header("token") String token, @Query("userId") String userId, @Query("goodsId") String goodsId, @Query("number") String number, @Query("PayType") String payType);


    /**
     * 获取最新所有数据
     * @param token 请求头
     * @param classifyId 分类id
     */
    @GET("/file/queryByParemtIdForToDays")
    Observable<Response<List<Effect>>> getLatestAll(@Header("token") String token, @Query("classifyId") String classifyId);

    /**
     * Unlike every other endpoint, it has no token header and no value besides the single file
     * part. It uses /file/upload, not the /file/uploadFile path of upload. ApiDao calls it only
     * through the log client, so the request reaches that client's base URL.
     */
    @Multipart
    @POST("/file/upload")
    Observable<Response<Object>> logUpload(@Part MultipartBody.Part file);

    /**
     * 合作
     * @param token 请求头
     * @param phoneNumber 手机号
     * @param wechatNumber 微信号
     * @param qqNumber qq号码
     * @param content 内容
     */
    @GET("/Cooperation/insertCooperation")
    Observable<Response<Object>> cooperate(@Header("token") String token, @Query("phoneNumber") String phoneNumber,
                                           @Query("wechatNumber") String wechatNumber, @Query("qqNumber") String qqNumber, @Query("content") String content);
}
