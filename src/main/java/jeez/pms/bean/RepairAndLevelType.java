/*
 * Declares an empty type with no fields or methods, holding no state.
 */
package jeez.pms.bean;

public class RepairAndLevelType {
}
