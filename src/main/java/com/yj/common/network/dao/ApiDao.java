/*
 * Wraps each backend call in a method that gets the API service from the main client of the
 * HttpUtils singleton, passes the caller's arguments on, and runs the resulting stream through the
 * one shared BaseTransformer instance. Most methods pass their arguments straight through.
 * register, reset_pwd and login add a fixed "0" type value, and getAllClasses reads the device id
 * from Constants. upload, updateKeywordEffect, addKeyword and logUpload first build OkHttp request
 * bodies. Only logUpload uses the log client instead of the main client. The streams come from
 * Retrofit, whose calls run when subscribed, so nothing is sent until a caller subscribes.
 */
package com.yj.common.network.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yj.common.network.BaseTransformer;
import com.yj.common.network.HttpUtils;
import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.Effect;
import com.yj.common.network.bean.EffectVO;
import com.yj.common.network.bean.GoodsItem;
import com.yj.common.network.bean.InfoItem;
import com.yj.common.network.bean.Keyword;
import com.yj.common.network.bean.KeywordVO;
import com.yj.common.network.bean.Notice;
import com.yj.common.network.bean.Pager;
import com.yj.common.network.bean.Response;
import com.yj.common.network.bean.TopUpRecord;
import com.yj.common.network.bean.UserInfo;
import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Has no fields, so any number of instances behave alike. Every method looks up the client and
 * service again on each call rather than caching them.
 */
public class ApiDao {

    /**
     * 注册
     *
     * @param phone       手机号
     * @param code        验证码
     * @param password    密码
     * @param inviteCode  邀请码
     */
    public Observable<Response<Object>> register(String phone, String code, String password, String inviteCode) {
        // inviteCode goes out as form field "ac", and the constant "0" fills the type field that
        // ApiService.register calls phoneModule. Retrofit leaves null arguments out of the form.
        return HttpUtils.getInstance().getMainClient().getApiService().register(phone, code, password, inviteCode, "0")
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 注册获取验证码
     *
     * @param phone 手机号
     */
    public Observable<Response<Object>> register_captcha(String phone) {
        // No token is passed here, as with register, reset_pwd, reset_captcha and login; phone is
        // the only query parameter of this GET.
        return HttpUtils.getInstance().getMainClient().getApiService().register_captcha(phone)
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 重置密码
     *
     * @param newPassword 新密码
     * @param code        验证码
     * @param phone       手机号
     */
    public Observable<Response<Object>> reset_pwd(String newPassword, String code, String phone) {
        // newPassword is posted under the field name resetPassword, with the same fixed "0" type
        // as register.
        return HttpUtils.getInstance().getMainClient().getApiService().reset_pwd(newPassword, code, phone, "0")
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 重置密码获取验证码
     *
     * @param phone 手机号
     */
    public Observable<Response<Object>> reset_captcha(String phone) {
        // Same shape as register_captcha, but it requests the resetSendSmsCode path.
        return HttpUtils.getInstance().getMainClient().getApiService().reset_captcha(phone)
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 登陆
     *
     * @param userName 用户名
     * @param passWord 密码
     */
    public Observable<Response<UserInfo>> login(String userName, String passWord) {
        // userName and passWord go out as query parameters of a GET, along with the fixed "0"
        // type. The reply carries UserInfo, unlike the Object replies of the other account calls.
        return HttpUtils.getInstance().getMainClient().getApiService().login(userName, passWord, "0")
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 退出登陆
     *
     * @param userId 用户id
     * @param token  请求头
     */
    public Observable<Response<Object>> logout(String userId, String token) {
        // userId is sent as query parameter id and token as the token header. A null token drops
        // the header, because Retrofit skips null @Header values.
        return HttpUtils.getInstance().getMainClient().getApiService().logout(userId, token)
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 获取所有分类
     *
     * @param token 请求头
     */
    public Observable<Response<List<Clazz>>> getAllClasses(String token) {
        // Constants.currentDeviceId is read when this runs, so it must be set beforehand. If it is
        // null, Retrofit omits the deviceId query parameter.
        return HttpUtils.getInstance().getMainClient().getApiService().getAllClasses(token, Constants.currentDeviceId)
                .compose(BaseTransformer.getInstance());
    }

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
    public Observable<Response<Pager>> getQueryList(String token, String fileName, String status, String type, String classifyId, String pageNum, String pageSize, String userId) {
        // Every filter is a string sent as a form field, so a numeric page such as 2 must be
        // passed as "2". A null filter, for example fileName, is left out of the form.
        return HttpUtils.getInstance().getMainClient().getApiService().getQueryList(token, fileName, status, type, classifyId, pageNum, pageSize, userId)
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 查询商品
     *
     * @param token 请求头
     * @param type  类型
     */
    public Observable<Response<List<GoodsItem>>> getQueryGoods(String token, int type) {
        // type stays an int here, and Retrofit writes it as query text, so 3 becomes type=3.
        return HttpUtils.getInstance().getMainClient().getApiService().queryGoods(token, type)
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 查询充值记录
     *
     * @param token  请求头
     * @param userId 用户id
     */
    public Observable<Response<List<TopUpRecord>>> getTopUpRecords(String token, String userId) {
        return HttpUtils.getInstance().getMainClient().getApiService().getTopUpRecords(token, userId)
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 检查更新
     *
     * @param token 请求头
     */
    public Observable<Response<List<com.yj.common.network.bean.Package>>> getVersions(String token, int type) {
        // Package is written fully qualified because the simple name would otherwise mean
        // java.lang.Package, which every Java file imports implicitly.
        return HttpUtils.getInstance().getMainClient().getApiService().getVersions(token, type)
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 关键字列表
     * @param token 请求头
     * @param userId 用户id
     * @param keyTerm 关键字查询
     */
    public Observable<Response<List<Keyword>>> getKeywords(String token, String userId, String keyTerm) {
        // keyTerm narrows the list; when it is null, Retrofit omits it from the query.
        return HttpUtils.getInstance().getMainClient().getApiService().getKeywords(token, userId, keyTerm)
                .compose(BaseTransformer.getInstance());
    }

    /**
     *  查询关键词的效果
     * @param token 请求头
     * @param userId 用户id
     * @param termId 关键词id
     * @param type 类型
     */
    public Observable<Response<List<Effect>>> getKeywordEffect(String token, String userId, String termId, int type) {
        return HttpUtils.getInstance().getMainClient().getApiService().getKeywordEffect(token, userId, termId, type)
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 文件上传
     *
     * @param token        请求头
     * @param file         文件
     * @param audioFile    音频文件
     * @param axis         波形数据
     * @param userId       用户id
     * @param status       状态
     * @param classifyId   分类id
     * @param type         类型
     * @param milliSecond  时长毫秒
     * @param fileName     文件名
     */
    public Observable<Response<Object>> upload(String token, File file, File audioFile, String axis, String userId, int status, String classifyId, int type, String milliSecond, String fileName) {
        // Starts null so that a missing file yields no file part. Retrofit skips a null @Part, so
        // the request can still go out with only the text parts.
        MultipartBody.Part filePart = null;
        if (file != null) {
            // This body streams the file from disk when OkHttp writes the request, so the file
            // must still exist then, not only when this method runs.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/otcet-stream"), file);
            // The form name is "file" and the filename sent is the bare local name, so
            // /sdcard/a.wav is sent as a.wav.
            filePart = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        }
        // Built like the file part but under the form name audioFile, so the server tells the two
        // files apart by name, not by position.
        MultipartBody.Part audioPart = null;
        if (audioFile != null) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/otcet-stream"), audioFile);
            audioPart = MultipartBody.Part.createFormData("audioFile", audioFile.getName(), requestBody);
        }
        // Each entry becomes its own text part named by its map key. A null media type leaves the
        // part without a Content-Type header.
        HashMap<String, RequestBody> maps = new HashMap<>();
        // RequestBody.create with a String reads its bytes at once. axis, userId, classifyId,
        // milliSecond and fileName must therefore be non-null, or this throws before any request
        // is built.
        maps.put("axis", RequestBody.create(null, axis));
        maps.put("userId", RequestBody.create(null, userId));
        // status and type are ints sent as decimal text, so status 1 becomes the part body "1".
        maps.put("status", RequestBody.create(null, String.valueOf(status)));
        maps.put("classifyId", RequestBody.create(null, classifyId));
        maps.put("type", RequestBody.create(null, String.valueOf(type)));
        maps.put("milliSecond", RequestBody.create(null, milliSecond));
        maps.put("fileName", RequestBody.create(null, fileName));
        // The token travels as a header, not as a part. The HashMap gives the text parts no fixed
        // order.
        return HttpUtils.getInstance().getMainClient().getApiService().upload(token, filePart, audioPart, maps)
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 个人消息查询
     *
     * @param token  请求头
     * @param userId 用户id
     */
    public Observable<Response<List<InfoItem>>> getPersonalInfo(String token, String userId) {
        return HttpUtils.getInstance().getMainClient().getApiService().getPersonalInfo(token, userId)
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 反馈
     *
     * @param token   请求头
     * @param userId  用户id
     * @param content 内容
     */
    public Observable<Response<Object>> feedback(String token, String userId, String content) {
        // content is a query parameter of a GET, so it is URL-encoded into the request line
        // instead of being sent as a body.
        return HttpUtils.getInstance().getMainClient().getApiService().feedback(token, userId, content)
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 查询所有消息
     *
     * @param token  请求头
     * @param userId 用户id
     * @param type   消息类型
     */
    public Observable<Response<List<Notice>>> getNoticeList(String token, String userId, String type) {
        // type is a string here and is sent exactly as given; a null type is omitted.
        return HttpUtils.getInstance().getMainClient().getApiService().getNoticeList(token, userId, type)
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 查询最新消息
     *
     * @param token  请求头
     * @param userId 用户id
     */
    public Observable<Response<List<Notice>>> getNoticeLatest(String token, String userId) {
        // Differs from getNoticeList only in its path and in sending no type filter.
        return HttpUtils.getInstance().getMainClient().getApiService().getNoticeLatest(token, userId)
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 更新关键词效果
     *
     * @param token 请求头
     * @param effects data
     */
    public Observable<Response<Object>> updateKeywordEffect(String token, List<EffectVO> effects) {
        // Gson writes the list as a JSON array using an ArrayList<EffectVO> type token, and the
        // text becomes the raw application/json body. An empty list sends [].
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(effects, new TypeToken<ArrayList<EffectVO>>() {
        }.getType()));
        return HttpUtils.getInstance().getMainClient().getApiService().updateKeywordEffect(token, body)
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 添加关键词
     *
     * @param token 请求头
     * @param keywords data
     */
    public Observable<Response<Object>> addKeyword(String token, List<KeywordVO> keywords) {
        // Uses the same encoding as updateKeywordEffect, with KeywordVO elements and the
        // savaForListTerm path.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(keywords, new TypeToken<ArrayList<KeywordVO>>() {
        }.getType()));
        return HttpUtils.getInstance().getMainClient().getApiService().addKeyword(token, body)
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 微信支付
     * @param token 请求头
     * @param userId 用户id
     * @param goodsId 商品id
     * @param number 商品个数
     * @param payType 类型
     */
    public Observable<ResponseBody> wechatPay(String token, String userId, String goodsId, String number, String payType) {
        // Unlike every other call, this yields the raw ResponseBody rather than a Response
        // wrapper. The caller must read and close the body itself.
        return HttpUtils.getInstance().getMainClient().getApiService().wechatPay(token, userId, goodsId, number, payType)
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 获取最新所有数据
     * @param token 请求头
     * @param classifyId 分类id
     */
    public Observable<Response<List<Effect>>> getLatestAll(String token, String classifyId) {
        // classifyId is a query parameter, and the reply uses the same Effect bean as
        // getKeywordEffect.
        return HttpUtils.getInstance().getMainClient().getApiService().getLatestAll(token, classifyId)
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 合作
     * @param token 请求头
     * @param phoneNumber 手机号
     * @param wechatNumber 微信号
     * @param qqNumber qq号码
     * @param content 内容
     */
    public Observable<Response<Object>> cooperate(String token, String phoneNumber, String wechatNumber, String qqNumber, String content) {
        // phoneNumber, wechatNumber, qqNumber and content all go out as GET query parameters, and
        // any null one is omitted.
        return HttpUtils.getInstance().getMainClient().getApiService().cooperate(token, phoneNumber, wechatNumber, qqNumber, content)
                .compose(BaseTransformer.getInstance());
    }

    /**
     * 上传日志
     * @param file 文件
     */
    public Observable<Response<Object>> logUpload(File file) {
        MultipartBody.Part filePart = null;
        // String concatenation prints the file's path, or "log null" when file is null.
        LogUtils.e("log " + file);
        // A null file leaves filePart null, so the multipart body has no parts. OkHttp's
        // MultipartBody builder rejects that with an IllegalStateException, which reaches the
        // caller as a stream error.
        if (file != null) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/otcet-stream"), file);
            filePart = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        }

        // The only method that uses getLogClient instead of getMainClient, and it sends no token.
        return HttpUtils.getInstance().getLogClient().getApiService().logUpload(filePart)
                .compose(BaseTransformer.getInstance());
    }
}
