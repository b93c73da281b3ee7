/*
 * Drives seven network calls: version check, logout, class list, paged file query, keyword lookup,
 * and reading or updating keyword effects. Each method is independent: it starts one ApiDao
 * request, hands the Disposable to addDisposable and forwards the Response unchanged to a
 * dedicated view callback. Errors from getQueryList go to queryListFailed. Every other method
 * reports through requestFail.
 */
package com.yj.common.network.presenter;

import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.Effect;
import com.yj.common.network.bean.EffectVO;
import com.yj.common.network.bean.Keyword;
import com.yj.common.network.bean.Pager;
import com.yj.common.network.bean.Response;
import com.yj.common.network.contract.MainContract;
import com.yj.common.network.dao.ApiDao;
import com.yj.common.network.presenter.impl.BasePresenterImpl;

import io.reactivex.functions.Consumer;

import java.util.List;

public class MainPresenter extends BasePresenterImpl<MainContract.View> implements MainContract.Presenter {
    /**
     * Created in the constructor, one per presenter.
     */
    private ApiDao apiDao;

    public MainPresenter(MainContract.View view) {
        super(view);
        apiDao = new ApiDao();
    }

    @Override
    public void versionUpdate(String token, int type) {
        // This is the same request and success path as the versionUpdate of AboutPresenter and
        // MinePresenter.
        addDisposable(apiDao.getVersions(token, type)
                .subscribe(new Consumer<Response<List<com.yj.common.network.bean.Package>>>() {
                    @Override
                    public void accept(Response<List<com.yj.common.network.bean.Package>> listResponse) throws Exception {
                        view.onVersionUpdate(listResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Unlike the other handlers, this one prints the trace before requestFail,
                        // so the trace is logged even if requestFail throws.
                        throwable.printStackTrace();
                        view.requestFail(throwable);
                    }
                }));
    }

    @Override
    public void logout(String userId, String token) {
        // logout takes userId before token, the reverse of most calls here. Swapping the two would
        // still compile, since both are Strings.
        addDisposable(apiDao.logout(userId, token).subscribe(new Consumer<Response<Object>>() {
            @Override
            public void accept(Response<Object> objectResponse) throws Exception {
                view.onLogout(objectResponse);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                view.requestFail(throwable);
                throwable.printStackTrace();
            }
        }));
    }

    @Override
    public void getAllClasses(String token) {
        // Only the token is sent, and the returned class list is forwarded whole to onAllClasses.
        addDisposable(apiDao.getAllClasses(token).subscribe(new Consumer<Response<List<Clazz>>>() {
            @Override
            public void accept(Response<List<Clazz>> listResponse) throws Exception {
                view.onAllClasses(listResponse);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // requestFail is shared by every method except getQueryList, so the view cannot
                // tell from the callback alone which call failed.
                view.requestFail(throwable);
                throwable.printStackTrace();
            }
        }));
    }

    @Override
    public void getQueryList(String token, String fileName, String status, String type,
                             String classifyId, String pageNum, String pageSize, String userId) {
        // pageNum and pageSize are strings and pass through unparsed. A non-numeric value is not
        // caught here.
        addDisposable(apiDao.getQueryList(token, fileName, status, type, classifyId,
                pageNum, pageSize, userId)
                .subscribe(new Consumer<Response<Pager>>() {
                    @Override
                    public void accept(Response<Pager> listResponse) throws Exception {
                        // The Pager result is passed as is, and any page bookkeeping is left to
                        // the view.
                        view.onQueryList(listResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed query goes to queryListFailed, not requestFail, which gives
                        // list failures their own view callback.
                        view.queryListFailed(throwable);
                        throwable.printStackTrace();
                    }
                }));
    }

    @Override
    public void getKeywords(String token, String userId, String keyTerm) {
        // keyTerm is forwarded as given, and an empty term is not special-cased here.
        addDisposable(apiDao.getKeywords(token, userId, keyTerm).subscribe(new Consumer<Response<List<Keyword>>>() {
            @Override
            public void accept(Response<List<Keyword>> listResponse) throws Exception {
                view.onKeywords(listResponse);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                view.requestFail(throwable);
                throwable.printStackTrace();
            }
        }));
    }

    @Override
    public void getKeywordEffect(String token, String userId, String termId, int type) {
        // Unlike the String type in getQueryList, type here is an int.
        addDisposable(apiDao.getKeywordEffect(token, userId, termId, type).subscribe(new Consumer<Response<List<Effect>>>() {
            @Override
            public void accept(Response<List<Effect>> listResponse) throws Exception {
                view.onKeywordEffect(listResponse);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                view.requestFail(throwable);
                throwable.printStackTrace();
            }
        }));
    }

    @Override
    public void updateKeywordEffect(String token, List<EffectVO> list) {
        // The whole EffectVO list is sent in one request; an empty or null list is not checked
        // before the call.
        addDisposable(apiDao.updateKeywordEffect(token, list).subscribe(new Consumer<Response<Object>>() {
            @Override
            public void accept(Response<Object> objectResponse) throws Exception {
                // The view receives only a Response<Object>, so no per-item result comes back
                // through this presenter.
                view.onUpdateKeywordEffect(objectResponse);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                view.requestFail(throwable);
                throwable.printStackTrace();
            }
        }));
    }
}
