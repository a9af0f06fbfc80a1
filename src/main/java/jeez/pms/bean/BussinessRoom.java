/*
 * Carries no fields or methods; BussinessRooms holds a list of these.
 */
package jeez.pms.bean;

public class BussinessRoom {
}
