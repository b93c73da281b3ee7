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
         * Receives the raw okhttp ResponseBody rather than a Response wrapper, so the receiver
         * parses it and must close it.
         */
        void onWechatPay(ResponseBody body);

        void onUpload(Response<Object> bean);

        void onNoticeLatest(Response<List<Notice>> bean);

        void onAllClasses(Response<List<Clazz>> bean);

        void onQueryList(Response<Pager> bean);

        /**
         * This has the same failure hook as MainContract, and only getQueryList has one.
         */
        void queryListFailed(Throwable t);

        void onGetLatestAll(Response<List<Effect>> bean);

        void onKeywords(Response<List<Keyword>> bean);

        void onAddKeyword(Response<Object> bean);

    }

    interface Presenter extends BasePresenter {
        void versionUpdate(String token, int type);

        void getInfo(String token, String userId);

        void queryGoods(String token, int catalog);

        void wechatPay(String token, String totalPrice, String bookName, String chapterNum, String userId);

        /**
         * After the two files, chapterId and duration are ints while openClassId and subjectId are
         * Strings. In getQueryList, chapterId is a String.
         */
        void upload(String token, File file, File file1, String caption, String brief, int chapterId, String keyword, int duration, String openClassId, String subjectId);

        void getNoticeLatest(String token, String no);

        void getAllClasses(String token);

        void getQueryList(String token, String openClassId, String subjectId, String editionId, String chapterId, String teachType, String pageNo, String pageSize);

        void getLatestAll(String token, String userId);

        void getKeywords(String token, String keyTerm, String fileCloudId);

        /**
         * Sends the KeywordVO entries together in one call.
         */
        void addKeyword(String token, List<KeywordVO> keywords);

    }
}
