/*
 * Describes one attached file by location, name, type, size, data text and ids, as a Serializable
 * bean with plain getters and setters. AccessoryID, ReName and InspectionTime have getters but no
 * setters in this class. Within the class they therefore keep their default values, 0 or null.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class Accessory implements Serializable {
    private boolean IsNew;
    private String FilePath;
    private String FileName;
    private String FileType;
    /**
     * AccessoriesID and AccessoryID are separate ints with separate getters, so take care not to
     * swap them when mapping data.
     */
    private int AccessoriesID;
    /**
     * FileData is a String, so any binary content must already be encoded as text by whoever sets
     * it.
     */
    private String FileData;
    private int FileSize;
    private int AccessoryID;
    private String ReName;
    private String InspectionTime;

    public boolean getIsNew() {
        return IsNew;
    }

    public void setIsNew(boolean IsNew) {
        this.IsNew = IsNew;
    }

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String FilePath) {
        this.FilePath = FilePath;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String FileName) {
        this.FileName = FileName;
    }

    public String getFileType() {
        return FileType;
    }

    public void setFileType(String FileType) {
        this.FileType = FileType;
    }

    public int getAccessoriesID() {
        return AccessoriesID;
    }

    public void setAccessoriesID(int AccessoriesID) {
        this.AccessoriesID = AccessoriesID;
    }

    public String getFileData() {
        return FileData;
    }

    public void setFileData(String FileData) {
        this.FileData = FileData;
    }

    public int getFileSize() {
        return FileSize;
    }

    public void setFileSize(int FileSize) {
        this.FileSize = FileSize;
    }

    public int getAccessoryID() {
        return AccessoryID;
    }

    public String getReName() {
        return ReName;
    }

    public String getInspectionTime() {
        return InspectionTime;
    }
}
