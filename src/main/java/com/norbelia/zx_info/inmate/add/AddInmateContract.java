/*
 * Pairs the add/delete inmate screen with its presenter. Each presenter action has a success and
 * an error callback on the view. The two obtain methods return LabelBean lists of gender and
 * relation choices.
 */
package com.norbelia.zx_info.inmate.add;

import com.norbelia.rx_base.base.IBaseContract;
import com.norbelia.zx_info.entry.bean.InmateBean;
import com.norbelia.zx_info.entry.bean.LabelBean;
import com.norbelia.zx_info.entry.response.AddInmateResponseDTO;

import java.util.List;

public interface AddInmateContract {

    interface IView extends IBaseContract.IBaseView {
        void addInmateSuccess(AddInmateResponseDTO bean);

        void addInmateError(String msg);

        void deleteInmateSuccess();

        void deleteInmateError(String msg);

        void showFaceTip();
    }

    interface IPresenter {
        void addInmate(InmateBean bean, boolean checkFace);

        void deleteInmate(String id, String partitionId, String houseId);

        List<LabelBean> obtainGenderList();

        List<LabelBean> obtainRelationList();
    }
}
