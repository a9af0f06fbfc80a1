/*
 * Six string fields. N, M and P have both getters and setters, while H, Y and ID are getter-only.
 * All start as null.
 */
package jeez.pms.bean;

public class Device {
    private String N;
    private String M;
    private String P;
    private String H;
    private String Y;
    private String ID;

    public String getN() {
        return N;
    }

    public void setN(String N) {
        this.N = N;
    }

    public String getM() {
        return M;
    }

    public void setM(String M) {
        this.M = M;
    }

    public String getP() {
        return P;
    }

    public void setP(String P) {
        this.P = P;
    }

    public String getH() {
        return H;
    }

    public String getY() {
        return Y;
    }

    public String getID() {
        return ID;
    }
}
