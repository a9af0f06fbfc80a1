/*
 * Validates a co-resident bean and sends add and delete requests to the injected repository,
 * reporting results back to the view. addInmate checks name, then sex, then relationship, then
 * optionally the face URL, and stops at the first failure with a toast or the face prompt. Each
 * request shows loading on start and dismisses it before calling the view's success or error
 * method. The two list methods supply the ids that the activity's pickers write into the bean.
 */
package com.norbelia.zx_info.inmate.add;

import com.blankj.utilcode.util.ToastUtils;
import com.norbelia.rx_base.http.callback.EmptyAbleCallback;
import com.norbelia.rx_base.http.callback.ResultCallback;
import com.norbelia.rx_base.mvp.IMVPPresenter;
import com.norbelia.rx_base.utils.StringUtils;
import com.norbelia.zx_info.entry.bean.InmateBean;
import com.norbelia.zx_info.entry.bean.LabelBean;
import com.norbelia.zx_info.entry.response.AddInmateResponseDTO;
import com.norbelia.zx_info.inject.Injection;
import com.norbelia.zx_info.repository.IAuthDataSource;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class AddInmatePresenter extends IMVPPresenter<AddInmateContract.IView> implements AddInmateContract.IPresenter {

    private IAuthDataSource repository = Injection.provideRepository();

    @Override
    public void addInmate(InmateBean bean, boolean checkFace) {
        if (StringUtils.isEmptyStr(bean.getName())) {
            ToastUtils.showShort("请输入姓名");
            return;
        }
        // Only 1 and 2 pass, the two ids obtainGenderList offers; any other value fails here.
        if (bean.getSex() != 1 && bean.getSex() != 2) {
            ToastUtils.showShort("请选择性别");
            return;
        }
        // Any relationship below 1 counts as not chosen.
        if (bean.getRelationShip() < 1) {
            ToastUtils.showShort("请选择所属关系");
            return;
        }
        // With checkFace false this check is skipped, which is how the view saves after the user
        // confirms saving without a face.
        if (checkFace && StringUtils.isEmptyStr(bean.getFaceUrl())) {
            getView().showFaceTip();
            return;
        }
        // The repository is reached only after every check passes, so a failed check sends no
        // request and shows no loading.
        repository.addInmate(bean, new ResultCallback<AddInmateResponseDTO>() {
            @Override
            public void onStart(Disposable d) {
                getView().showLoading();
            }

            @Override
            public void onReqSuccess(AddInmateResponseDTO data) {
                getView().dismissLoading();
                getView().addInmateSuccess(data);
            }

            @Override
            public void onReqError(String code, String msg) {
                getView().dismissLoading();
                getView().addInmateError(msg);
            }
        });
    }

    @Override
    public void deleteInmate(String id,String partitionId, String houseId) {
        repository.deleteInmate(id,partitionId, houseId, new EmptyAbleCallback<Object>() {
            @Override
            public void onStart(Disposable d) {
                getView().showLoading();
            }

            @Override
            public void onReqSuccess(Object data) {
                getView().dismissLoading();
                getView().deleteInmateSuccess();
            }

            @Override
            public void onReqError(String code, String msg) {
                getView().dismissLoading();
                getView().deleteInmateError(msg);
            }
        });
    }

    @Override
    public List<LabelBean> obtainGenderList() {
        List<LabelBean> list = new ArrayList<>(2);
        list.add(new LabelBean("男", 1));
        list.add(new LabelBean("女", 2));
        return list;
    }

    @Override
    public List<LabelBean> obtainRelationList() {
        // Display order differs from id order. The ids offered are 2 to 6, so the lowest value
        // addInmate accepts, 1, is never offered by this picker.
        List<LabelBean> list = new ArrayList<>(5);
        list.add(new LabelBean("家属", 2));
        list.add(new LabelBean("伙伴", 5));
        list.add(new LabelBean("子女", 3));
        list.add(new LabelBean("父母", 6));
        list.add(new LabelBean("配偶", 4));
        return list;
    }
}
