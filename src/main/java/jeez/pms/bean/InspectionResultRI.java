/*
 * Declares no fields or methods, so its instances carry no data.
 */
package jeez.pms.bean;

public class InspectionResultRI {
}
