package jeez.pms.common;

/** An id and a name, the item of the simple spinners. */
public class IdNameBean {

    private int Id;
    private String Name;

    public int getId() { return Id; }
    public void setId(int id) { Id = id; }
    public String getName() { return Name; }
    public void setName(String name) { Name = name; }

    @Override
    public String toString() {
        return Name == null ? "" : Name;
    }
}
