package jeez.pms.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Xml;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * SOAP 1.1 client of the PMS web service.
 * <p>
 * Request: {@code POST} to the service address (config key "Url"; "http://" is put in front when it
 * has no scheme), headers {@code Content-Type: text/xml; charset=utf-8} and
 * {@code SOAPAction: NAMESPACE + method} (no quotes), body
 * <pre>
 * &lt;?xml version="1.0" encoding="utf-8"?&gt;
 * &lt;soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/"&gt;&lt;soap:Body&gt;
 * &lt;m:{method} xmlns:m="{NAMESPACE}"&gt;&lt;{Key}&gt;{value}&lt;/{Key}&gt;...&lt;/m:{method}&gt;
 * &lt;/soap:Body&gt;&lt;/soap:Envelope&gt;
 * </pre>
 * one element per parameter, value XML-escaped ({@code & < > "}), null as an empty element.
 * Reply: HTTP 200 with {@code <{method}Response><{method}Result>text</{method}Result></{method}Response>}
 * in the body (any prefixes); the result is a SoapObject "{method}Response" whose property 0 is the
 * unescaped text (absent when the reply has no Result element). A soap:Fault or another status
 * throws IOException. {@link #Invoke1} does the same against {@link #UPDATE_URL}.
 */
public class ServiceHelper {

    public static final String NAMESPACE = "http://tempuri.org/";
    /** the update-check service */
    public static final String UPDATE_URL = "http://sms.vendor.example/OnLineUpdateWeb/UpdateService.asmx";

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final int TIMEOUT = 30 * 1000;

    public static String getNamespace() {
        return NAMESPACE;
    }

    /** the service address the login stored */
    public static String getServiceUrl(Context context) {
        // the config store of CommonHelper.updateConfig
        String url = context.getSharedPreferences("Config", Context.MODE_PRIVATE).getString("Url", null);
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        url = url.trim();
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            url = "http://" + url;
        }
        return url;
    }

    /** the door services are methods of the same web service */
    public static String getDoorUrl(Context context) {
        return getServiceUrl(context);
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static SoapObject Invoke(String method, Map<String, ?> params, Context context)
            throws XmlPullParserException, IOException {
        String url = getServiceUrl(context);
        if (TextUtils.isEmpty(url)) {
            throw new IOException("no server address");
        }
        return call(url, method, params);
    }

    public static SoapObject Invoke1(String method, Map<String, ?> params, Context context)
            throws XmlPullParserException, IOException {
        return call(UPDATE_URL, method, params);
    }

    public static String envelope(String method, Map<String, ?> params) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SOAP_ENV).append("\"><soap:Body>")
                .append("<m:").append(method).append(" xmlns:m=\"").append(NAMESPACE).append("\">");
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                sb.append('<').append(e.getKey()).append('>');
                if (e.getValue() != null) {
                    sb.append(escape(String.valueOf(e.getValue())));
                }
                sb.append("</").append(e.getKey()).append('>');
            }
        }
        return sb.append("</m:").append(method).append("></soap:Body></soap:Envelope>").toString();
    }

    private static SoapObject call(String url, String method, Map<String, ?> params)
            throws XmlPullParserException, IOException {
        byte[] body = envelope(method, params).getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", NAMESPACE + method);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            String reply = read(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
            if (code != HttpURLConnection.HTTP_OK) {
                try {
                    parse(method, reply);
                } catch (XmlPullParserException e) {
                    // not a SOAP reply
                }
                throw new IOException("HTTP " + code);
            }
            return parse(method, reply);
        } finally {
            conn.disconnect();
        }
    }

    /** reads {method}Result out of the reply; a soap:Fault throws IOException with its faultstring */
    static SoapObject parse(String method, String reply) throws XmlPullParserException, IOException {
        SoapObject result = new SoapObject(NAMESPACE, method + "Response");
        if (TextUtils.isEmpty(reply)) {
            throw new IOException("empty reply");
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(reply));
        boolean fault = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("Fault".equals(name)) {
                fault = true;
            } else if (fault && "faultstring".equals(name)) {
                throw new IOException(parser.nextText());
            } else if ((method + "Result").equals(name)) {
                result.addProperty(name, parser.nextText());
                return result;
            }
        }
        if (fault) {
            throw new IOException("soap fault");
        }
        return result;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
