/*
 * Holds the host and port returned by the login lookup; the host starts empty rather than null.
 */
package app.net;

class ServerInfo {

    private String ip = "";
    private int port;

    public ServerInfo() {
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
