/*
 * Gathers the widest set of requests among these contracts: version check, info, goods and
 * payment, upload, notices, classes, paged queries, latest effects and keywords. Each request has
 * a View callback named after it, and getQueryList also reports failure through queryListFailed.
 * Several requests repeat, with the same signatures, those in MainContract, MoreContract,
 * NoticeContract and PreviewContract.
 */
package com.yj.common.network.contract;

import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.Effect;
import com.yj.common.network.bean.GoodsItem;
import com.yj.common.network.bean.InfoItem;
import com.yj.common.network.bean.Keyword;
import com.yj.common.network.bean.KeywordVO;
import com.yj.common.network.bean.Notice;
import com.yj.common.network.bean.Pager;
import com.yj.common.network.bean.Response;
import com.yj.common.network.interfaces.BaseView;
import com.yj.common.network.presenter.BasePresenter;

import java.io.File;
import java.util.List;

import okhttp3.ResponseBody;

public interface MineContract {

    interface View extends BaseView {
        void onVersionUpdate(Response<List<com.yj.common.network.bean.Package>> bean);

        void onInfo(Response<List<InfoItem>> bean);

        void onQueryGoods(Response<List<GoodsItem>> bean);

        /**
         * The only callback that gets a raw okhttp3 ResponseBody instead of a Response wrapper, so
         * the View must read and decode the body itself.
         */
        void onWechatPay(ResponseBody body);

        void onUpload(Response<Object> bean);

        void onNoticeLatest(Response<List<Notice>> bean);

        void onAllClasses(Response<List<Clazz>> bean);

        void onQueryList(Response<Pager> bean);

        /**
         * Receives the Throwable when getQueryList fails, not a Response.
         */
        void queryListFailed(Throwable t);

        void onGetLatestAll(Response<List<Effect>> bean);

        void onKeywords(Response<List<Keyword>> bean);

        void onAddKeyword(Response<Object> bean);

    }

    interface Presenter extends BasePresenter {
        void versionUpdate(String token, int type);

        void getInfo(String token, String userId);

        /**
         * The goods type is an int here, while wechatPay passes goodsId, number and payType as
         * Strings.
         */
        void queryGoods(String token, int type);

        void wechatPay(String token, String userId, String goodsId, String number, String payType);

        /**
         * After the two files, status and type are ints, while the other fields are Strings. In
         * getQueryList, status and type are Strings.
         */
        void upload(String token, File file, File audioFile, String axis, String userId, int status, String classifyId, int type, String milliSecond, String fileName);

        void getNoticeLatest(String token, String userId);

        void getAllClasses(String token);

        void getQueryList(String token, String fileName, String status, String type, String classifyId, String pageNum, String pageSize, String userId);

        /**
         * Unlike most requests here it takes no userId, only the token and a classifyId.
         */
        void getLatestAll(String token, String classifyId);

        void getKeywords(String token, String userId, String keyTerm);

        /**
         * Sends any number of KeywordVO in one call, answered by onAddKeyword with
         * Response<Object>.
         */
        void addKeyword(String token, List<KeywordVO> keywords);

    }
}
