/*
 * Carries one time machine's ID, card number, longitude, latitude and name, which are read-only
 * from outside, plus a Distance value that is the only field callers can write.
 */
package jeez.pms.bean;

public class TimeMachine {
    private int TimeMachineID;
    private String CardNumber;
    private double Longitude;
    private double Latitude;
    private String TimeMachineName;
    private double Distance;

    public int getTimeMachineID() {
        return TimeMachineID;
    }

    public String getCardNumber() {
        return CardNumber;
    }

    public double getLongitude() {
        return Longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public String getTimeMachineName() {
        return TimeMachineName;
    }

    public double getDistance() {
        return Distance;
    }

    /**
     * This is the only setter, and nothing in this class derives Distance from Longitude and
     * Latitude, so it stays 0.0 until a caller sets it.
     */
    public void setDistance(double Distance) {
        this.Distance = Distance;
    }
}
