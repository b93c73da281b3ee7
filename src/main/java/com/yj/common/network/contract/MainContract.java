/*
 * Couples a View of callbacks with a Presenter of requests. Each request has a callback named
 * after it, so getKeywords pairs with onKeywords and getKeywordEffect with onKeywordEffect.
 * Results arrive wrapped in Response, with the payload typed per call.
 */
package com.yj.common.network.contract;

import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.Effect;
import com.yj.common.network.bean.EffectVO;
import com.yj.common.network.bean.Keyword;
import com.yj.common.network.bean.Pager;
import com.yj.common.network.bean.Response;
import com.yj.common.network.interfaces.BaseView;
import com.yj.common.network.presenter.BasePresenter;

import java.util.List;

public interface MainContract {

    interface View extends BaseView {
        void onVersionUpdate(Response<List<com.yj.common.network.bean.Package>> bean);

        void onLogout(Response<Object> bean);

        void onAllClasses(Response<List<Clazz>> bean);

        void onQueryList(Response<Pager> bean);

        /**
         * The only callback here for a failure; it takes the Throwable directly instead of a
         * Response and belongs to getQueryList.
         */
        void queryListFailed(Throwable t);

        void onKeywords(Response<List<Keyword>> bean);

        void onKeywordEffect(Response<List<Effect>> bean);

        void onUpdateKeywordEffect(Response<Object> bean);
    }

    interface Presenter extends BasePresenter {
        void versionUpdate(String token, int type);

        /**
         * Takes userId before token, while every other request here puts token first.
         */
        void logout(String userId, String token);

        void getAllClasses(String token);

        /**
         * Every filter and paging value is a String, including pageNum and pageSize, so numbers are
         * formatted before the call.
         */
        void getQueryList(String token, String fileName, String status, String type, String classifyId, String pageNum, String pageSize, String userId);

        void getKeywords(String token, String userId, String keyTerm);

        /**
         * The final type is an int here, though getQueryList passes its type as a String.
         */
        void getKeywordEffect(String token, String userId, String termId, int type);

        /**
         * Takes a List of EffectVO, so several records go in one call, answered by
         * onUpdateKeywordEffect with Response<Object>.
         */
        void updateKeywordEffect(String token, List<EffectVO> effects);
    }
}
