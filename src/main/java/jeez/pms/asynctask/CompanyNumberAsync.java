/*
 * Looks up a company's server entry over plain HTTP on its own thread and hands the parsed answer
 * to an OkCallback. get stores the callback and starts a thread running run, so the callback is
 * invoked on that background thread, not the UI thread. run picks one of three request URLs by
 * tag, reads the first line of a 200 response, and splits it on '@' into a status, a name and a
 * URI. Statuses ERR1 to ERR3 are passed through, and an empty line, a non-200 status or any
 * exception is reported as ERR4. The HTTP client's connection manager is shut down in every case.
 */
package jeez.pms.asynctask;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.MessageFormat;

import jeez.pms.bean.SelfInfo;
import jeez.pms.common.CommonHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class CompanyNumberAsync implements Runnable {
    private String mNumber;
    private String mUserName;
    /**
     * Timeout in milliseconds, 30 seconds, applied both to connecting and to waiting on socket
     * reads.
     */
    private final int REQUEST_TIMEOUT = 30 * 1000;
    private int tag;

    public CompanyNumberAsync(String number, String userName, int tag) {
        mNumber = number;
        mUserName = userName;
        this.tag = tag;
    }

    /**
     * Each call starts a new thread; mOkCallback is assigned before start, so the new thread sees
     * it.
     */
    public void get(OkCallback okCallback) {
        mOkCallback = okCallback;
        Thread thread = new Thread(this);
        thread.start();
    }

    public interface OkCallback {
        /**
         * isfree is true when the response line begins with "FREE@"; name and uri are null for
         * every ERR status.
         */
        void callback(String status, String name, String uri, boolean isfree);
    }

    public OkCallback mOkCallback;

    @Override
    public void run() {
        HttpResponse response = null;
        HttpClient client = null;
        try {
            BasicHttpParams htppParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(htppParams,
                    REQUEST_TIMEOUT);
            HttpConnectionParams.setSoTimeout(htppParams, REQUEST_TIMEOUT);
            client = new DefaultHttpClient(htppParams);
            String url = MessageFormat
                    .format("http://sms.vendor.example:8089/OnLineUpdateWeb/IPSet.aspx?CompanyNumber={0}&UserNumber={1}&IsAndroid=1",
                            mNumber, mUserName);
            // Tags 1 and 2 replace the default URL, and any other tag keeps it. The tag 2 URL has
            // no placeholders, so the number and user name are not sent.
            if (tag == 1) {
                url = MessageFormat
                        .format("http://sms.vendor.example/OnLineUpdateWeb/IPSet.aspx?CompanyNumber={0}&UserNumber={1}&IsAndroid=1",
                                mNumber, mUserName);
            } else if (tag == 2) {
                url = MessageFormat
                        .format("http://192.168.2.88/updateweb/ip.aspx",
                                mNumber, mUserName);
            }
            HttpGet get = new HttpGet(url);
            response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == 200) {
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent()));
                String data = br.readLine();
                if (!TextUtils.isEmpty(data)) {
                    // Computed from the whole line before splitting, so for "FREE@name@uri" the
                    // status is "FREE" and isfree is true.
                    boolean isfree = data.startsWith("FREE@");
                    String[] datas = data.split("@");
                    if (datas.length > 0) {
                        String status = datas[0];
                        if (status.equals("ERR1")) {
                            mOkCallback.callback("ERR1", null, null, false);
                        } else if (status.equals("ERR2")) {
                            mOkCallback.callback("ERR2", null, null, false);
                        } else if (status.equals("ERR3")) {
                            mOkCallback.callback("ERR3", null, null, false);
                        } else {
                            // For a non-error status the line needs at least three '@'-separated
                            // parts; with fewer, the index exception falls to the outer catch and
                            // ERR4 is reported.
                            String name = datas[1];
                            String uri = datas[2];
                            mOkCallback.callback(status, name, uri, isfree);
                        }
                    }
                } else {
                    mOkCallback.callback("ERR4", null, null, false);
                }
            } else {
                try {
                    // On a non-200 status the first response line is posted as a server error
                    // message unless SelfInfo.IsNonetLogin is set; any failure while doing so is
                    // ignored, so ERR4 still follows.
                    if (!SelfInfo.IsNonetLogin) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(
                                response.getEntity().getContent()));
                        String data = br.readLine();
                        CommonHelper.postErrorMessage("Android:服务端错误:" + data);
                    }
                } catch (Exception e) {
                }
                mOkCallback.callback("ERR4", null, null, false);
            }
        } catch (Exception ex) {
            mOkCallback.callback("ERR4", null, null, false);
        } finally {
            if (client != null) {
                // Shutting down the connection manager releases the connection whether the request
                // succeeded or threw.
                client.getConnectionManager().shutdown();
            }
        }
    }
}
