/*
 * Declares no fields or methods, so its instances carry no state.
 */
package jeez.pms.bean;

public class HomeBean {
}
