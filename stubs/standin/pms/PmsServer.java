// Stand-in for the PMS vendor's servers that jeez.pms talks to: the company-number lookup
// (/OnLineUpdateWeb/IPSet.aspx, on sms.vendor.example ports 80 and 8089), the dynamic-domain lookup
// (/OnLineUpdateWeb/DomainParse.aspx), the page a fee pay code opens on the payer's phone
// (/PayCode.aspx, which pays the order), and the SOAP web service (/PMS/Service.asmx and the update
// service /OnLineUpdateWeb/UpdateService.asmx), answered by PmsService from a JSON data file
// (see src/test/resources/standin/pms-data.json), and the upgrade files of the data file's "upfiles"
// (name: the file in Base64) on downloads.example port 80 (/upfiles/app.apk, what 立即升级 downloads),
// and the chat's notice server on HOST UDP port 9200 (ChatNotices).
package standin.pms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class PmsServer {

    /** the address sms.vendor.example resolves to in the test JVM (src/test/resources/standin/hosts) */
    public static final String HOST = hostOf("sms.vendor.example");
    /** the SOAP address the company lookup hands out when a company names none */
    public static final String SERVICE_URL = "sms.vendor.example:80/PMS/Service.asmx";

    private final HttpServer[] servers;
    private final PmsService service;
    private final Map<String, Set<String>> lookedUp = new LinkedHashMap<>();
    private ChatNotices notices;

    private PmsServer(JSONObject data) throws IOException {
        service = new PmsService(data);
        servers = new HttpServer[]{HttpServer.create(new InetSocketAddress(HOST, 80), 0),
                HttpServer.create(new InetSocketAddress(HOST, 8089), 0),
                HttpServer.create(new InetSocketAddress(hostOf("downloads.example"), 80), 0)};
        servers[2].createContext("/upfiles/", this::upgradeFile);
        for (HttpServer s : Arrays.asList(servers[0], servers[1])) {
            s.createContext("/OnLineUpdateWeb/IPSet.aspx", this::companyLookup);
            s.createContext("/OnLineUpdateWeb/DomainParse.aspx", this::domainLookup);
            s.createContext("/PayCode.aspx", this::payCode);
            s.createContext("/", this::soap);
        }
    }

    private static String hostOf(String name) {
        try {
            return java.net.InetAddress.getByName(name).getHostAddress();
        } catch (java.net.UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the servers on HOST ports 80 and 8089 (and UDP 9200) and on downloads.example port 80 with the data of dataFile. */
    public static PmsServer start(File dataFile) throws Exception {
        PmsServer s = new PmsServer(new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8")));
        for (HttpServer h : s.servers) {
            h.start();
        }
        try {
            s.notices = new ChatNotices(HOST, s.service);
        } catch (IOException e) {
            s.stop(); // UDP 9200 is another run's: let go of it all
            throw e;
        }
        return s;
    }

    public void stop() {
        if (notices != null) {
            notices.stop();
        }
        for (HttpServer h : servers) {
            h.stop(0);
        }
    }

    /** the data held now (collections as JSON arrays), for checks of what the app wrote */
    public PmsService service() {
        return service;
    }

    /** status@url@dbName (what LoginActivity reads as errCode, url, dbNumber), or ERR1..ERR3 */
    private void companyLookup(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        JSONObject company = null;
        for (JSONObject c : service.rows("companies")) {
            if (c.optString("CompanyNumber").equalsIgnoreCase(q.getOrDefault("CompanyNumber", ""))) {
                company = c;
            }
        }
        String answer;
        if (company == null) {
            answer = "ERR2";
        } else if (company.optBoolean("Expired")) {
            answer = "ERR3";
        } else {
            String number = company.optString("CompanyNumber");
            Set<String> users;
            synchronized (lookedUp) {
                users = lookedUp.computeIfAbsent(number, k -> new LinkedHashSet<>());
                if (users.size() < company.optInt("MaxUsers", Integer.MAX_VALUE)) {
                    users.add(q.getOrDefault("UserNumber", ""));
                }
            }
            answer = !users.contains(q.getOrDefault("UserNumber", "")) ? "ERR1"
                    : (company.optBoolean("Free") ? "FREE" : "OK") + "@" + company.optString("Url", SERVICE_URL)
                    + "@" + company.optString("DbName");
        }
        send(ex, 200, "text/plain; charset=utf-8", answer);
    }

    /** first line: the host that serves the given server name ("domains" of the data file) */
    private void domainLookup(HttpExchange ex) throws IOException {
        String name = query(ex.getRequestURI().getRawQuery()).getOrDefault("ServerName", "");
        JSONObject domains = service.data.optJSONObject("domains");
        String host = domains == null ? null : domains.optString(name.toLowerCase(), null);
        if (host == null) {
            send(ex, 404, "text/plain; charset=utf-8", "unknown server " + name);
        } else {
            send(ex, 200, "text/plain; charset=utf-8", host + "\r\n");
        }
    }

    /** an upgrade file the data file holds under "upfiles" (by its name after /upfiles/) */
    private void upgradeFile(HttpExchange ex) throws IOException {
        JSONObject files = service.data.optJSONObject("upfiles");
        String file = files == null ? null : files.optString(ex.getRequestURI().getPath().substring("/upfiles/".length()), null);
        if (file == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such file");
            return;
        }
        byte[] b = Base64.getDecoder().decode(file);
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** the page of a pay code (GetFeeCodeUrl's PayCode): the payer pays the order OrderNo */
    private void payCode(HttpExchange ex) throws IOException {
        boolean paid;
        try {
            paid = service.pay(query(ex.getRequestURI().getRawQuery()).getOrDefault("OrderNo", ""));
        } catch (org.json.JSONException e) {
            paid = false;
        }
        send(ex, paid ? 200 : 404, "text/plain; charset=utf-8", paid ? "支付成功" : "订单不存在或已支付");
    }

    private void soap(HttpExchange ex) throws IOException {
        String method = null;
        try {
            if (!"POST".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().endsWith(".asmx")) {
                send(ex, 404, "text/plain", "not found");
                return;
            }
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element body = child(f.newDocumentBuilder().parse(new ByteArrayInputStream(read(ex.getRequestBody())))
                    .getDocumentElement(), "Body");
            Element call = body == null ? null : child(body, null);
            if (call == null) {
                throw new IllegalArgumentException("no method in the request");
            }
            method = call.getLocalName();
            Map<String, String> params = new LinkedHashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    params.put(n.getLocalName(), n.getTextContent());
                }
            }
            String result = service.call(method, params);
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                    + "http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\">");
            if (result != null) {
                sb.append('<').append(method).append("Result>").append(PmsService.esc(result))
                        .append("</").append(method).append("Result>");
            }
            send(ex, 200, "text/xml; charset=utf-8", sb.append("</").append(method).append("Response></soap:Body></soap:Envelope>").toString());
        } catch (Exception e) {
            String msg = e.getMessage() == null ? e.toString() : e.getMessage();
            send(ex, 500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                    + "http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>soap:Server</faultcode>"
                    + "<faultstring>" + PmsService.esc((method == null ? "" : method + ": ") + msg)
                    + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
        }
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static byte[] read(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
