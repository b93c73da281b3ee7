/*
 * Sends four network requests for a view through ApiDao and routes each result back to that view.
 * Each method subscribes to the observable that ApiDao returns. A success passes the whole
 * Response to the matching view callback, and an error goes to view.requestFail. Every
 * subscription is handed to addDisposable from the base presenter. Apart from the ApiDao made in
 * the constructor, no state is kept between calls, so repeated calls simply start independent
 * requests.
 */
package com.yj.common.network.presenter;

import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.Effect;
import com.yj.common.network.bean.Keyword;
import com.yj.common.network.bean.KeywordVO;
import com.yj.common.network.bean.Response;
import com.yj.common.network.contract.PreviewContract;
import com.yj.common.network.dao.ApiDao;
import com.yj.common.network.presenter.impl.BasePresenterImpl;

import io.reactivex.functions.Consumer;

import java.util.List;

public class PreviewPresenter extends BasePresenterImpl<PreviewContract.View> implements PreviewContract.Presenter {
    /**
     * Created once per presenter and shared by all four request methods.
     */
    private ApiDao apiDao;

    public PreviewPresenter(PreviewContract.View view) {
        super(view);
        apiDao=new ApiDao();
    }

    @Override
    public void getAllClasses(String token) {
        // The Response is forwarded as is, so the view must check its status and contents itself.
        addDisposable(apiDao.getAllClasses(token).subscribe(new Consumer<Response<List<Clazz>>>() {
            @Override
            public void accept(Response<List<Clazz>> response) throws Exception {
                view.onAllClasses(response);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                // The view is told about the failure first, then the stack trace is printed; the
                // error is not rethrown.
                view.requestFail(e);
                e.printStackTrace();
            }
        }));
    }

    @Override
    public void getKeywords(String token, String userId, String keyTerm) {
        // token, userId and keyTerm go to ApiDao unchanged, with no check for null or empty values
        // here.
        addDisposable(apiDao.getKeywords(token, userId, keyTerm).subscribe(new Consumer<Response<List<Keyword>>>() {
            @Override
            public void accept(Response<List<Keyword>> response) throws Exception {
                view.onKeywords(response);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                view.requestFail(e);
                e.printStackTrace();
            }
        }));
    }

    @Override
    public void addKeyword(String token, List<KeywordVO> keywordVOS) {
        // The reply body is typed Object because only the Response wrapper is passed on to
        // onAddKeyword.
        addDisposable(apiDao.addKeyword(token,keywordVOS).subscribe(new Consumer<Response<Object>>() {
            @Override
            public void accept(Response<Object> response) throws Exception {
                view.onAddKeyword(response);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                view.requestFail(e);
                e.printStackTrace();
            }
        }));
    }

    @Override
    public void getLatestAll(String token, String classifyId) {
        // classifyId selects the effect class whose latest entries are requested; the list is
        // delivered to onGetLatestAll without filtering.
        addDisposable(apiDao.getLatestAll(token, classifyId).subscribe(new Consumer<Response<List<Effect>>>() {
            @Override
            public void accept(Response<List<Effect>> response) throws Exception {
                view.onGetLatestAll(response);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                view.requestFail(e);
                e.printStackTrace();
            }
        }));
    }
}
