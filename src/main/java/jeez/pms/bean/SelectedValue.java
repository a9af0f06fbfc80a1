/*
 * Carries one chosen entry: an int value and string number, text, position, scan code and sort
 * letters, each filled through its own setter. Serializable lets it be written with Java
 * serialization, and every field is an int or String, so writing needs nothing more. Strings never
 * set read back as null.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class SelectedValue implements Serializable {
    private int Value;
    private String Number;
    private String Text;
    private String Position;
    private String ScanCode;
    private String SortLetters;

    public void setValue(int Value) {
        this.Value = Value;
    }

    public void setNumber(String Number) {
        this.Number = Number;
    }

    public String getNumber() {
        return Number;
    }

    public void setText(String Text) {
        this.Text = Text;
    }

    public String getText() {
        return Text;
    }

    public void setPosition(String Position) {
        this.Position = Position;
    }

    public String getPosition() {
        return Position;
    }

    public void setScanCode(String ScanCode) {
        this.ScanCode = ScanCode;
    }

    public String getScanCode() {
        return ScanCode;
    }

    public void setSortLetters(String SortLetters) {
        this.SortLetters = SortLetters;
    }
}
