/*
 * Carries three strings for a voice clip, its name, file path and data, each with a plain getter
 * and setter; nothing is checked or converted.
 */
package jeez.pms.bean;

public class Voice {
    private String Name;
    private String FilePath;
    private String Data;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String FilePath) {
        this.FilePath = FilePath;
    }

    public String getData() {
        return Data;
    }

    public void setData(String Data) {
        this.Data = Data;
    }
}
