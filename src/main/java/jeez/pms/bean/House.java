/*
 * Declares no fields or methods, so every instance is stateless.
 */
package jeez.pms.bean;

public class House {
}
