/*
 * Declares no fields or methods, so an instance carries no data.
 */
package jeez.pms.bean;

public class LegacyItemsbean {
}
