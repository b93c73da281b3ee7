/*
 * Declares one request, versionUpdate with a token and an int type. Its callback receives a
 * Response of Package beans, and Package is written fully qualified so it does not resolve to
 * java.lang.Package.
 */
package com.yj.common.network.contract;

import com.yj.common.network.bean.Response;
import com.yj.common.network.interfaces.BaseView;
import com.yj.common.network.presenter.BasePresenter;

import java.util.List;

public interface AboutContract {

    interface View extends BaseView {
        void onVersionUpdate(Response<List<com.yj.common.network.bean.Package>> bean);
    }

    interface Presenter extends BasePresenter {
        void versionUpdate(String token,int type);
    }
}
