/*
 * Carries one free inspection result: the checked standards, the attached images, a description,
 * and the point item ID, equipment ID and scan date, all three as strings. Items and Images can be
 * read back. Description, the two IDs and the scan date can only be set here, so their format is
 * not checked.
 */
package jeez.pms.bean;

import java.util.List;

public class FreeInspectionContentModel {
    private List<Standard> Items;
    private List<Accessory> Images;
    private String Description;
    private String PointItemID;
    private String EquipmentID;
    private String ScanDate;

    public List<Standard> getItems() {
        return Items;
    }

    public void setItems(List<Standard> Items) {
        this.Items = Items;
    }

    public List<Accessory> getImages() {
        return Images;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setPointItemID(String PointItemID) {
        this.PointItemID = PointItemID;
    }

    public void setEquipmentID(String EquipmentID) {
        this.EquipmentID = EquipmentID;
    }

    public void setScanDate(String ScanDate) {
        this.ScanDate = ScanDate;
    }
}
