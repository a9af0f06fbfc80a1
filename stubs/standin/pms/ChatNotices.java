// Stand-in for the chat's notice server: UDP port 9200 of the PMS host, what jeez.pms.chat.service.UdpClient
// talks to. Notices are UTF-8 texts "NN|field;field;...". An open chat says "01" (online) and every 15 s "03"
// (still online), both "db;user;employee;group;type", and "02" (offline) when it closes, from its own socket;
// a chat that sent a message says "04|db;user;employee;name;group;type;messageId;messageType;length;time".
// The server confirms that message to the sender ("4|messageId;messageType", ChatActivity's SendSuccess) and
// hands it to each other member of that chat who has it open ("1|group;employee;name;messageId;messageType;
// length;time", OtherReceiveSuccess, which fetches the message by its id). That chat answers "05|db;user;employee;messageId;
// messageType": the message is read by that member (not handed him again as unread); it needs no answer.
package standin.pms;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

class ChatNotices {

    static final int PORT = 9200;

    private final DatagramSocket socket;
    private final PmsService service;
    /** each open chat's socket address: db;user;employee;group;type of its 01 */
    private final Map<SocketAddress, String[]> online = new LinkedHashMap<>();

    ChatNotices(String host, PmsService service) throws IOException {
        this.service = service;
        socket = new DatagramSocket(new InetSocketAddress(host, PORT));
        Thread t = new Thread(this::serve, "chat notices");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buf = new byte[64 * 1024];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                notice(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8), p.getSocketAddress());
            } catch (Exception e) {
                if (!socket.isClosed()) System.err.println("chat notices: " + e);
            }
        }
    }

    private void notice(String text, SocketAddress from) throws Exception {
        int bar = text.indexOf('|');
        String[] f = text.substring(bar + 1).split(";", -1);
        switch (text.substring(0, bar)) {
            case "01":
                online.put(from, f);
                break;
            case "03": // the beat keeps a chat online (as its 01 named it), or brings it back
                online.putIfAbsent(from, f);
                break;
            case "02":
                online.remove(from);
                break;
            case "04":
                send("4|" + f[6] + ";" + f[7], from);
                for (Map.Entry<SocketAddress, String[]> o : online.entrySet()) {
                    if (reaches(f, o.getValue())) {
                        send("1|" + o.getValue()[3] + ";" + f[2] + ";" + f[3] + ";" + f[6] + ";" + f[7] + ";" + f[8] + ";" + f[9], o.getKey());
                    }
                }
                break;
            case "05":
                synchronized (service) {
                    for (JSONObject m : service.rows("chatmessages")) {
                        if (m.optString("MessageID").equals(f[3])) PmsService.readBy(m, f[2]);
                    }
                }
                break;
            default:
                break;
        }
    }

    /** whether the message of 04 f is for the open chat o: another member's same chat (a colleague's chat, type 4, is the sender's id at its other end) */
    private boolean reaches(String[] f, String[] o) throws Exception {
        String db = f[0], employee = f[2], group = f[4], type = f[5];
        if (!o[0].equals(db) || o[2].equals(employee) || !o[4].equals(type)) return false;
        if (type.equals("4")) return o[2].equals(group) && o[3].equals(employee);
        if (!o[3].equals(group)) return false;
        if (!type.equals("1")) return true; // 全体员工 and the department chats: whoever has it open
        synchronized (service) { // a made group: its members only
            for (JSONObject g : service.rows("chatgroups")) {
                if (g.optString("GroupID").equals(group)) return PmsService.members(g).contains(o[2]);
            }
        }
        return false;
    }

    private void send(String text, SocketAddress to) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(b, b.length, to));
    }
}
