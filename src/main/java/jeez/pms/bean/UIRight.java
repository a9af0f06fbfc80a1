/*
 * Holds the UI rights from a login: two module flags and the list of UIRightItem IDs.
 */
package jeez.pms.bean;

import java.util.List;

public class UIRight {
    private boolean HasService;
    private boolean HasTollModule;
    private List<UIRightItem> Item;

    public boolean isHasService() {
        return HasService;
    }

    /**
     * This getter uses the prefix get rather than is, unlike isHasService; both flags default to
     * false.
     */
    public boolean getHasTollModule() {
        return HasTollModule;
    }

    public List<UIRightItem> getItem() {
        return Item;
    }
}
