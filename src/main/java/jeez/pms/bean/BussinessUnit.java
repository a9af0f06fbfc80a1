/*
 * Describes a business unit. It holds an id and name, department, customer and supplier flags,
 * contact person, email, phone, mobile phone, address, representative, and the NamePY and Pinyin
 * strings. Every field has a getter and a setter. Iscustomer and Issupplier are independent flags,
 * so one unit can be both or neither. ID reads 0 until set.
 */
package jeez.pms.bean;

public class BussinessUnit {
    private int ID;
    private String Name;
    private String Department;
    private boolean Iscustomer;
    private boolean Issupplier;
    private String Contactperson;
    private String Email;
    private String Phone;
    private String Mobilephone;
    private String Address;
    private String Representative;
    /**
     * NamePY and Pinyin are independent strings. Setting one does not change the other or Name.
     */
    private String NamePY;
    private String Pinyin;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getDepartment() {
        return Department;
    }

    public void setDepartment(String Department) {
        this.Department = Department;
    }

    /**
     * Follows the JavaBeans rule of prefixing a boolean getter with "is", which doubles the prefix
     * on a field that already starts with Is.
     */
    public boolean isIscustomer() {
        return Iscustomer;
    }

    public void setIscustomer(boolean Iscustomer) {
        this.Iscustomer = Iscustomer;
    }

    public boolean isIssupplier() {
        return Issupplier;
    }

    public void setIssupplier(boolean Issupplier) {
        this.Issupplier = Issupplier;
    }

    public String getContactperson() {
        return Contactperson;
    }

    public void setContactperson(String Contactperson) {
        this.Contactperson = Contactperson;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getMobilephone() {
        return Mobilephone;
    }

    public void setMobilephone(String Mobilephone) {
        this.Mobilephone = Mobilephone;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getRepresentative() {
        return Representative;
    }

    public void setRepresentative(String Representative) {
        this.Representative = Representative;
    }

    public String getNamePY() {
        return NamePY;
    }

    public void setNamePY(String NamePY) {
        this.NamePY = NamePY;
    }

    public String getPinyin() {
        return Pinyin;
    }

    public void setPinyin(String Pinyin) {
        this.Pinyin = Pinyin;
    }
}
