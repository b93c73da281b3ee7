/*
 * Pairs each request with a callback named after it. getLatestAll is answered by onGetLatestAll
 * with Effect beans. addKeyword is answered by onAddKeyword with an untyped Response<Object>.
 */
package com.yj.common.network.contract;

import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.Effect;
import com.yj.common.network.bean.Keyword;
import com.yj.common.network.bean.KeywordVO;
import com.yj.common.network.bean.Response;
import com.yj.common.network.interfaces.BaseView;
import com.yj.common.network.presenter.BasePresenter;

import java.util.List;

public interface PreviewContract {

    interface View extends BaseView {
        void onAllClasses(Response<List<Clazz>> bean);

        void onKeywords(Response<List<Keyword>> bean);

        void onGetLatestAll(Response<List<Effect>> bean);

        void onAddKeyword(Response<Object> bean);

    }

    /**
     * Shares its four calls with MineContract.
     */
    interface Presenter extends BasePresenter {
        void getAllClasses(String token);

        /**
         * keyTerm comes last, after the token and userId.
         */
        void getKeywords(String token, String userId, String keyTerm);

        void getLatestAll(String token, String classifyId);

        void addKeyword(String token, List<KeywordVO> keywords);

    }
}
