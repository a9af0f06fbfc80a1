/*
 * Holds two independent lists, calendars and join employees; both are null on a fresh instance.
 */
package jeez.pms.bean;

import java.util.List;

public class MyCalendars {
    private List<MyCalendar> Calendars;
    private List<JoinEmployees> Joins;

    public List<MyCalendar> getCalendars() {
        return Calendars;
    }

    public List<JoinEmployees> getJoins() {
        return Joins;
    }
}
