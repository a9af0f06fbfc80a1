/*
 * Wraps a list of ContentItem entries behind one getter, with no setter.
 */
package jeez.pms.bean;

import java.util.List;

public class Items {
    private List<ContentItem> Contentitems;

    public List<ContentItem> getContentitems() {
        return Contentitems;
    }
}
