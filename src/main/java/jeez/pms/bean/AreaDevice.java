/*
 * Declares an empty type with no fields or methods of its own.
 */
package jeez.pms.bean;

public class AreaDevice {
}
