/*
 * Starts a local JDK HttpServer that answers like the gateway, pointing XLinkApiConfig's server
 * URL at it so that services built by HttpUtils.getService reach it. The reply's code, message and
 * data are all made from the request's query, so each test picks the outcome through the arguments
 * it passes. One test sends codes 200 and 500 through HttpUtils.request and checks that 200
 * reaches requestSuccess with its data and 500 reaches requestError with its message. The other
 * runs a reply with null data through TransformUtils.parseResult into two callback kinds. Replies
 * arrive asynchronously, so both tests poll with waitUntil, which also runs the Robolectric main
 * looper.
 */
package com.norbelia.rx_base.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norbelia.rx_base.base.BaseResponseDTO;
import com.norbelia.rx_base.http.callback.EmptyAbleCallback;
import com.norbelia.rx_base.http.callback.ResultCallback;
import com.norbelia.rx_base.http.utils.TransformUtils;
import com.sun.net.httpserver.HttpServer;

import cn.aldevia.restful.XLinkApiConfig;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.http.GET;
import retrofit2.http.Query;

/** Gateway replies: the success code gives the data, any other code its message; empty data. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /**
     * Both methods call the same echo path; the code query sets the reply's code, and empty=true
     * makes the reply's data JSON null.
     */
    interface EchoApi {
        @GET("echo")
        Observable<BaseResponseDTO<String>> echo(@Query("code") String code);

        @GET("echo")
        Maybe<BaseResponseDTO<String>> maybeEcho(@Query("code") String code, @Query("empty") boolean empty);
    }

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the server URL is set;
        // a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/gw/echo", ex -> {
            String q = ex.getRequestURI().getQuery();
            // The regex keeps only the code value, e.g. a query of code=500 gives 500, and
            // code=200&empty=true gives 200.
            String code = q.replaceAll(".*code=([^&]*).*", "$1");
            String data = q.contains("empty=true") ? "null" : "\"d-" + code + "\"";
            // The body for code 500 traced through is {"code":"500","msg":"m-500","data":"d-500"};
            // with empty=true the data field is null.
            byte[] body = ("{\"code\":\"" + code + "\",\"msg\":\"m-" + code + "\",\"data\":" + data + "}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            // The declared length is the exact byte count of the body, so the client reads the
            // whole reply and then stops.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // This runs after start, once the chosen port is known; the /gw prefix matches the context
        // path registered above.
        XLinkApiConfig.getInstance().setServerUrl("http://localhost:" + server.getAddress().getPort() + "/gw");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void requestSplitsSuccessAndError() throws Exception {
        List<String> got = new ArrayList<>();
        HttpUtils.HttpCallbackImpl<String> cb = new HttpUtils.HttpCallbackImpl<String>() {
            @Override
            public void requestSuccess(String data) {
                got.add("ok:" + data);
            }

            @Override
            public void requestError(String code, String msg) {
                got.add("err:" + code + ":" + msg);
            }
        };
        // Both requests are in flight together, so the order of their callbacks is not fixed.
        HttpUtils.request(HttpUtils.getService(EchoApi.class).echo("200"), cb);
        HttpUtils.request(HttpUtils.getService(EchoApi.class).echo("500"), cb);
        waitUntil(() -> got.size() == 2);
        // Sorting removes that order; "err:" sorts before "ok:", giving the fixed list that is
        // asserted.
        got.sort(null);
        assertEquals("[err:500:m-500, ok:d-200]", got.toString());
    }

    @Test
    public void emptyDataIsSuccessOnlyForEmptyAbleCallback() throws Exception {
        List<String> got = new ArrayList<>();
        // Both subscriptions ask for code 200 with empty data, so they differ only in the callback
        // type.
        HttpUtils.getService(EchoApi.class).maybeEcho("200", true).compose(TransformUtils.parseResult())
                .subscribe(new EmptyAbleCallback<String>() {
                    @Override
                    public void onReqSuccess(String data) {
                        got.add("empty-able:" + data);
                    }

                    @Override
                    public void onReqError(String code, String msg) {
                        got.add("empty-able error");
                    }
                });
        HttpUtils.getService(EchoApi.class).maybeEcho("200", true).compose(TransformUtils.parseResult())
                .subscribe(new ResultCallback<String>() {
                    @Override
                    public void onReqSuccess(String data) {
                        got.add("result:" + data);
                    }

                    @Override
                    public void onReqError(String code, String msg) {
                        got.add("result error " + code);
                    }
                });
        waitUntil(() -> got.size() == 2);
        got.sort(null);
        // EmptyAbleCallback is expected to report success with null data, while ResultCallback
        // reports an error with its EMPTY_CODE; after sorting, "empty-able" comes before "result".
        assertEquals("[empty-able:null, result error " + ResultCallback.EMPTY_CODE + "]", got.toString());
    }

    /**
     * Polls every 10 ms for up to 5 seconds, running tasks queued on the main looper each round so
     * callbacks posted there can fire; on timeout it throws an AssertionError.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
