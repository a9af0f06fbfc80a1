package hik.ebg.livepreview.bean;

/**
 * One choice of a bottom list modal: the text shown and the code sent for it.
 */
public class ModalBean {
    private String name;
    private int type;

    public ModalBean(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
