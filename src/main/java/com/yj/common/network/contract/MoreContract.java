/*
 * A subset of MainContract with the same getAllClasses and getQueryList signatures and the
 * matching onAllClasses, onQueryList and queryListFailed callbacks. It has no keyword, logout or
 * version calls.
 */
package com.yj.common.network.contract;

import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.Pager;
import com.yj.common.network.bean.Response;
import com.yj.common.network.interfaces.BaseView;
import com.yj.common.network.presenter.BasePresenter;

import java.util.List;

public interface MoreContract {

    interface View extends BaseView {
        void onAllClasses(Response<List<Clazz>> bean);

        void onQueryList(Response<Pager> bean);

        void queryListFailed(Throwable t);

    }

    interface Presenter extends BasePresenter {
        void getAllClasses(String token);

        void getQueryList(String token, String fileName, String status, String type, String classifyId, String pageNum, String pageSize, String userId);

    }
}
