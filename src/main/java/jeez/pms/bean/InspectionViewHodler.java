/*
 * Holds the views of one inspection item row as public fields for direct access: title, dispatch
 * button, radio choices, reference and measured values, accessory link and description. It also
 * keeps the item's ID and isM flag.
 */
package jeez.pms.bean;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InspectionViewHodler {
    public TextView mTitle;
    public Button btn_Dispatch;
    public RadioGroup rGroup;
    public LinearLayout linearLayout;
    public TextView mRefValue;
    public EditText mMeasureValue;
    public RelativeLayout rl_addaccessories;
    public TextView tv_accessories;
    public EditText et_description;
    public RadioButton rButton;
    public int ItemID;
    public boolean isM;
}
