/*
 * Declares an empty type with no fields or methods, carrying no state.
 */
package jeez.pms.bean;

public class Point {
}
