/*
 * Tests ServiceHelper.Invoke against an in-process HttpServer on a free local port that records
 * the SOAPAction header of each request. The handler picks the method element and its inner XML
 * out of the request body with a regex. It then either answers with a SOAP fault or returns that
 * inner XML, escaped once more, as the method's Result element. The status and fault fields let a
 * test force an HTTP error or a fault. setUp stores the endpoint as Url in the Config preferences.
 */
package jeez.pms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** ServiceHelper.Invoke against a throwaway SOAP endpoint that answers from what it received. */
@RunWith(RobolectricTestRunner.class)
public class ServiceHelperTest {

    private HttpServer server;
    private Context context;
    /**
     * volatile because the handler writes these on the server's thread while the test thread reads
     * them.
     */
    private volatile String soapAction;
    /**
     * Used as the response status unless fault is set.
     */
    private volatile int status = 200;
    private volatile boolean fault;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, read back later through getAddress; backlog 0
        // takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/PMS/Service.asmx", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                soapAction = ex.getRequestHeaders().getFirst("SOAPAction");
                String body = read(ex.getRequestBody());
                // The method element must carry the m prefix and the tempuri namespace exactly,
                // and the backreference requires the matching closing tag. Without DOTALL,
                // parameters containing line breaks do not match, and the request gets the fault
                // reply.
                Matcher m = Pattern.compile("<m:(\\w+) xmlns:m=\"http://tempuri.org/\">(.*)</m:\\1>").matcher(body);
                String reply;
                if (fault || !m.find()) {
                    reply = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                            + "<faultcode>soap:Server</faultcode><faultstring>no such method</faultstring></soap:Fault></soap:Body></soap:Envelope>";
                } else {
                    // echoes the parameters it got back as the result text (escaped once more)
                    String method = m.group(1);
                    // & is replaced first so the entities added by the next two replacements are
                    // not escaped again. For example, A&amp;B in the request becomes A&amp;amp;B
                    // here, and reads back as A&amp;B once the reply is parsed.
                    String params = m.group(2).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                    reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                            + "<soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                            + params + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
                }
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                // A fault is always sent with status 500, whatever status holds.
                ex.sendResponseHeaders(fault ? 500 : status, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        context = RuntimeEnvironment.getApplication();
        // as login stores it: host:port/path, no scheme
        context.getSharedPreferences("Config", Context.MODE_PRIVATE).edit()
                .putString("Url", "127.0.0.1:" + server.getAddress().getPort() + "/PMS/Service.asmx").commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 at the end of the body, copying each chunk as it arrives.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void invokeSendsTheEnvelopeAndReturnsTheResultAsProperty0() throws Exception {
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("DbName", "01");
        map.put("UserID", 7);
        map.put("Value", "<Data><Name>A&B</Name></Data>");

        SoapObject result = ServiceHelper.Invoke("GetWorkDataList", map, context);

        // The SOAPAction header is the tempuri namespace followed by the method name.
        assertEquals("http://tempuri.org/GetWorkDataList", soapAction);
        assertEquals(1, result.getPropertyCount());
        // Property 0 is the parameter XML exactly as Invoke sent it: in map order, the int written
        // as 7, and the Value string escaped once.
        assertEquals("<DbName>01</DbName><UserID>7</UserID><Value>&lt;Data&gt;&lt;Name&gt;A&amp;B&lt;/Name&gt;&lt;/Data&gt;</Value>",
                result.getProperty(0).toString());
    }

    @Test
    public void aSoapFaultIsAnIOExceptionWithItsText() throws Exception {
        fault = true;
        try {
            ServiceHelper.Invoke("Login", new LinkedHashMap<String, Object>(), context);
            fail("no exception");
        } catch (IOException e) {
            // The exception message is the faultstring alone.
            assertEquals("no such method", e.getMessage());
        }
    }

    @Test
    public void anHttpErrorIsAnIOException() throws Exception {
        status = 404;
        try {
            ServiceHelper.Invoke("Login", new LinkedHashMap<String, Object>(), context);
            fail("no exception");
        } catch (IOException e) {
            // A 404 with an ordinary reply body still fails, and the message includes the status
            // code.
            assertTrue(e.getMessage(), e.getMessage().contains("404"));
        }
    }

    @Test
    public void withoutAStoredServerAddressNothingIsSent() throws Exception {
        // With the Url key removed, Invoke throws before any request reaches the handler, so
        // soapAction stays null.
        context.getSharedPreferences("Config", Context.MODE_PRIVATE).edit().remove("Url").commit();
        try {
            ServiceHelper.Invoke("Login", new LinkedHashMap<String, Object>(), context);
            fail("no exception");
        } catch (IOException e) {
            assertEquals(null, soapAction);
        }
    }
}
