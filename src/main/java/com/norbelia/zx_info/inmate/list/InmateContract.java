/*
 * Links the inmate list screen to its presenter. requestInmateList takes a person, project and
 * room id, and the view has one callback for the list and one for an error message.
 */
package com.norbelia.zx_info.inmate.list;

import com.norbelia.rx_base.base.IBaseContract;
import com.norbelia.zx_info.entry.bean.InmateBean;

import java.util.List;

public interface InmateContract {

    interface IView extends IBaseContract.IBaseView {
        void showInmateList(List<InmateBean> inmateBeanList);

        void requestInmateListError(String message);
    }

    interface IPresenter {
        void requestInmateList(String personId, String projectId, String roomId);
    }
}
