package jeez.pms.bean;

/** How a device is entered on a bill: typed by hand or scanned. */
public enum InputTypeEnum {
    Handler, Scan
}
