/*
 * Serializable holder for one entry of flow information: a column ID, data type, text, title, an
 * ID value, an edit flag kept as a string, and a CommonItem. Most of these have a plain getter and
 * setter. Java serialization of an instance also needs CommonItem to be serializable whenever that
 * field is set.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class FlowInfoContentValue implements Serializable {
    private String CanEdit;
    private String ColID;
    private String DataType;
    private String InfoText;
    private CommonItem CommonItem;
    private String IdValue;
    private String Tital;
    /**
     * This boolean is separate from the string CanEdit, and nothing here derives one from the
     * other. It has only a getter, so it reads false until other code assigns it.
     */
    private boolean IscanEdit;

    public String getCanEdit() {
        return CanEdit;
    }

    public void setCanEdit(String CanEdit) {
        this.CanEdit = CanEdit;
    }

    public String getColID() {
        return ColID;
    }

    public void setColID(String ColID) {
        this.ColID = ColID;
    }

    public String getDataType() {
        return DataType;
    }

    public void setDataType(String DataType) {
        this.DataType = DataType;
    }

    public String getInfoText() {
        return InfoText;
    }

    public void setInfoText(String InfoText) {
        this.InfoText = InfoText;
    }

    public CommonItem getCommonItem() {
        return CommonItem;
    }

    public void setCommonItem(CommonItem CommonItem) {
        this.CommonItem = CommonItem;
    }

    public String getIdValue() {
        return IdValue;
    }

    public void setIdValue(String IdValue) {
        this.IdValue = IdValue;
    }

    public String getTital() {
        return Tital;
    }

    public void setTital(String Tital) {
        this.Tital = Tital;
    }

    public boolean isIscanEdit() {
        return IscanEdit;
    }
}
