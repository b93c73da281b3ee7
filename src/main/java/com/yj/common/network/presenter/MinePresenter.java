/*
 * Groups eleven requests: goods, version, classes, paged files, keywords, upload, personal info,
 * latest notices, adding keywords, a payment order and the latest effects per class. Each method
 * makes one ApiDao call, passes its Disposable to addDisposable and forwards the result untouched
 * to a matching view callback. The methods share only apiDao and the view, so nothing here orders
 * them or stops two from running at once. wechatPay alone delivers a raw ResponseBody instead of a
 * Response. getQueryList alone reports errors through queryListFailed, and all the others use
 * requestFail.
 */
package com.yj.common.network.presenter;

import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.Effect;
import com.yj.common.network.bean.GoodsItem;
import com.yj.common.network.bean.InfoItem;
import com.yj.common.network.bean.Keyword;
import com.yj.common.network.bean.KeywordVO;
import com.yj.common.network.bean.Notice;
import com.yj.common.network.bean.Pager;
import com.yj.common.network.bean.Response;
import com.yj.common.network.contract.MineContract;
import com.yj.common.network.dao.ApiDao;
import com.yj.common.network.presenter.impl.BasePresenterImpl;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

import okhttp3.ResponseBody;

public class MinePresenter extends BasePresenterImpl<MineContract.View> implements MineContract.Presenter {
    /**
     * One ApiDao per presenter, built in the constructor and shared by all eleven calls.
     */
    private ApiDao apiDao;

    public MinePresenter(MineContract.View view) {
        super(view);
        // apiDao is assigned right after super(view), so it is set before any request method can
        // be called.
        apiDao = new ApiDao();
    }

    @Override
    public void queryGoods(String token, int type) {
        // type is passed to ApiDao as an int with no range check.
        addDisposable(apiDao.getQueryGoods(token, type).subscribe(new Consumer<Response<List<GoodsItem>>>() {
            @Override
            public void accept(Response<List<GoodsItem>> objectResponse) throws Exception {
                // The goods list arrives wrapped in a Response and is forwarded without
                // inspection.
                view.onQueryGoods(objectResponse);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                view.requestFail(throwable);
                // The callback alone does not set a queryGoods error apart from other non-list
                // failures; only the Throwable tells them apart.
                throwable.printStackTrace();
            }
        }));
    }

    @Override
    public void versionUpdate(String token, int type) {
        // This is the same request as the versionUpdate of AboutPresenter and MainPresenter; only
        // the view that receives the callback differs.
        addDisposable(apiDao.getVersions(token, type)
                .subscribe(new Consumer<Response<List<com.yj.common.network.bean.Package>>>() {
                    @Override
                    public void accept(Response<List<com.yj.common.network.bean.Package>> listResponse) throws Exception {
                        view.onVersionUpdate(listResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Version-check failures go to requestFail before the trace is printed
                        // here, whereas MainPresenter prints the trace first.
                        view.requestFail(throwable);
                        throwable.printStackTrace();
                    }
                }));
    }

    @Override
    public void getAllClasses(String token) {
        // Identical to getAllClasses in MainPresenter and MorePresenter apart from the view type.
        addDisposable(apiDao.getAllClasses(token).subscribe(new Consumer<Response<List<Clazz>>>() {
            @Override
            public void accept(Response<List<Clazz>> listResponse) throws Exception {
                view.onAllClasses(listResponse);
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
    public void getQueryList(String token, String fileName, String status, String type,
                             String classifyId, String pageNum, String pageSize, String userId) {
        // pageNum and pageSize stay strings, passed on without parsing or range checks.
        addDisposable(apiDao.getQueryList(token, fileName, status, type, classifyId,
                pageNum, pageSize, userId)
                .subscribe(new Consumer<Response<Pager>>() {
                    @Override
                    public void accept(Response<Pager> listResponse) throws Exception {
                        view.onQueryList(listResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // List failures get their own callback, queryListFailed, unlike every
                        // other method here.
                        view.queryListFailed(throwable);
                        throwable.printStackTrace();
                    }
                }));
    }

    @Override
    public void getKeywords(String token, String userId, String keyTerm) {
        // userId and keyTerm go to ApiDao as given, and an empty keyTerm is not special-cased.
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

    /**
     * milliSecond and axis are Strings, so any numeric value must be formatted by the caller
     * before this call.
     */
    @Override
    public void upload(String token, File file, File audioFile, String axis, String userId,
                       int status, String classifyId, int type, String milliSecond,
                       String fileName) {
        // Both files and all fields are passed to ApiDao unchecked, so a null or missing File is
        // not caught here. status and type are ints, unlike the strings in getQueryList.
        addDisposable(apiDao.upload(token, file, audioFile, axis, userId, status, classifyId, type, milliSecond, fileName).subscribe(new Consumer<Response<Object>>() {
            @Override
            public void accept(Response<Object> objectResponse) throws Exception {
                // The upload result is a Response<Object> that the presenter does not read, so any
                // server-side rejection must be detected by the view.
                view.onUpload(objectResponse);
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
    public void getInfo(String token, String userId) {
        // The InfoItem list is forwarded inside its Response without filtering.
        addDisposable(apiDao.getPersonalInfo(token, userId).subscribe(new Consumer<Response<List<InfoItem>>>() {
            @Override
            public void accept(Response<List<InfoItem>> objectResponse) throws Exception {
                view.onInfo(objectResponse);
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
    public void getNoticeLatest(String token, String userId) {
        // This is the same request as NoticePresenter.getNoticeLatest; here the result goes to
        // this view's onNoticeLatest.
        addDisposable(apiDao.getNoticeLatest(token, userId).subscribe(new Consumer<Response<List<Notice>>>() {
            @Override
            public void accept(Response<List<Notice>> objectResponse) throws Exception {
                view.onNoticeLatest(objectResponse);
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
    public void addKeyword(String token, List<KeywordVO> list) {
        // The whole KeywordVO list is sent in one request, and a null or empty list is not checked
        // here.
        addDisposable(apiDao.addKeyword(token, list).subscribe(new Consumer<Response<Object>>() {
            @Override
            public void accept(Response<Object> objectResponse) throws Exception {
                view.onAddKeyword(objectResponse);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                view.requestFail(throwable);
                throwable.printStackTrace();
            }
        }));
    }

    /**
     * number and payType are Strings passed through unchecked; the presenter neither parses number
     * nor validates payType.
     */
    @Override
    public void wechatPay(String token, String userId, String goodsId, String number, String payType) {
        // wechatPay gives the view a raw OkHttp ResponseBody rather than a Response. That body
        // is a one-shot stream: it can be read once and should then be closed.
        addDisposable(apiDao.wechatPay(token, userId, goodsId, number, payType).subscribe(new Consumer<ResponseBody>() {
            @Override
            public void accept(ResponseBody responseBody) throws Exception {
                // Reading and closing the body falls to the view, since nothing here consumes it.
                view.onWechatPay(responseBody);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failed payment request reaches the same requestFail as every other non-list
                // call.
                view.requestFail(throwable);
                throwable.printStackTrace();
            }
        }));
    }

    @Override
    public void getLatestAll(String token, String classifyId) {
        // classifyId goes to ApiDao as a String without checks, as in getQueryList.
        addDisposable(apiDao.getLatestAll(token, classifyId).subscribe(new Consumer<Response<List<Effect>>>() {
            @Override
            public void accept(Response<List<Effect>> objectResponse) throws Exception {
                // The Effect list has the same shape as in MainPresenter.getKeywordEffect, but
                // here it arrives through onGetLatestAll.
                view.onGetLatestAll(objectResponse);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                view.requestFail(throwable);
                // As elsewhere, printStackTrace runs only after requestFail returns.
                throwable.printStackTrace();
            }
        }));
    }
}
