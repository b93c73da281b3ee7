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

/**
 * Presenter for the mine screen: goods, versions, classes, query list, keywords, upload, personal
 * info, notices, keyword adding, WeChat pay and latest effects. Every call except wechatPay hands
 * the view a Response wrapper.
 */
public class MinePresenter extends BasePresenterImpl<MineContract.View> implements MineContract.Presenter {
    private ApiDao apiDao;

    public MinePresenter(MineContract.View view) {
        super(view);
        apiDao = new ApiDao();
    }

    @Override
    public void queryGoods(String token, int goodsId) {
        addDisposable(apiDao.getQueryGoods(token, goodsId).subscribe(new Consumer<Response<List<GoodsItem>>>() {
            @Override
            public void accept(Response<List<GoodsItem>> objectResponse) throws Exception {
                view.onQueryGoods(objectResponse);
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
    public void versionUpdate(String token, int appId) {
        addDisposable(apiDao.getVersions(token, appId)
                .subscribe(new Consumer<Response<List<com.yj.common.network.bean.Package>>>() {
                    @Override
                    public void accept(Response<List<com.yj.common.network.bean.Package>> listResponse) throws Exception {
                        view.onVersionUpdate(listResponse);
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
    public void getQueryList(String token, String userId, String classId, String effectStatus,
                             String searchType, String keywordArr, String page, String rows) {
        // page and rows stay strings, passed on without parsing or range checks.
        addDisposable(apiDao.getQueryList(token, userId, classId, effectStatus, searchType,
                keywordArr, page, rows)
                .subscribe(new Consumer<Response<Pager>>() {
                    @Override
                    public void accept(Response<Pager> listResponse) throws Exception {
                        view.onQueryList(listResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Query list errors use queryListFailed, not requestFail, as in
                        // MainPresenter and MorePresenter.
                        view.queryListFailed(throwable);
                        throwable.printStackTrace();
                    }
                }));
    }

    @Override
    public void getKeywords(String token, String userId, String classId) {
        addDisposable(apiDao.getKeywords(token, userId, classId).subscribe(new Consumer<Response<List<Keyword>>>() {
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
    public void upload(String token, File excel, File image, String androidProject, String iosProject,
                       int classId, String keyword, int softwareId, String systemVersion,
                       String remarks) {
        // Both files and all fields are passed to ApiDao unchecked, so a null or missing File is
        // not caught here. classId and softwareId are ints, unlike the string ids in getQueryList.
        addDisposable(apiDao.upload(token, excel, image, androidProject, iosProject, classId, keyword, softwareId, systemVersion, remarks).subscribe(new Consumer<Response<Object>>() {
            @Override
            public void accept(Response<Object> objectResponse) throws Exception {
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
        // An empty keyword list is still sent. The list is not copied or filtered here.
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

    @Override
    public void wechatPay(String appId, String outTradeNo, String paySubject, String payBody, String payAmount) {
        // wechatPay sends no token and gives the view a raw OkHttp ResponseBody rather than a
        // Response. That body is a one-shot stream: it can be read once and should then be closed.
        addDisposable(apiDao.wechatPay(appId, outTradeNo, paySubject, payBody, payAmount).subscribe(new Consumer<ResponseBody>() {
            @Override
            public void accept(ResponseBody responseBody) throws Exception {
                view.onWechatPay(responseBody);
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
    public void getLatestAll(String token, String userId) {
        // The result has the same element type, List<Effect>, as getKeywordEffect in
        // MainPresenter.
        addDisposable(apiDao.getLatestAll(token, userId).subscribe(new Consumer<Response<List<Effect>>>() {
            @Override
            public void accept(Response<List<Effect>> objectResponse) throws Exception {
                view.onGetLatestAll(objectResponse);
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
