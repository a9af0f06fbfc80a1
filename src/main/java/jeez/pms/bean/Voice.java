package jeez.pms.bean;

public class Voice {
    private String Name;
    private String FilePath;
    private String Data;

    public String getName() {
        return Name;
    }

    public String getFilePath() {
        return FilePath;
    }

    public String getData() {
        return Data;
    }
}
