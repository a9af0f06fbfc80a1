/*
 * Keeps one process-wide chat session over a socket. Callers run init with a context and log in
 * with an account, then send messages and set push or online status over HTTP, while registered
 * listeners hear about login results, errors and incoming messages. login stores the account, and
 * an executor thread opens the socket and sends a login frame. The session only counts as logged
 * in once the server's status frame arrives through the socket listener and handleMessage. The
 * state field and the stored userId and token are shared by the socket callbacks, the executor
 * tasks and the network receiver, which use them to log in again after a drop or when the network
 * returns. Most calls refuse to work until init has run.
 */
package app.chat;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.net.ConnectionListener;
import app.net.SocketClient;

import com.obbefen.im.core.ImCore;
import com.obbefen.iot.access.BaseMsg;
import com.obbefen.iot.access.api.HttpHelper;
import com.obbefen.iot.access.api.ResponseParser;
import com.obbefen.iot.access.common.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatManager2 {

    private static final String TAG = "c";

    private boolean initialized = false;
    private Context appContext;

    private static volatile ChatManager2 instance;

    /**
     * Runs connect and doSendMessage off the caller's thread. With three threads, messages sent in
     * quick succession may reach the socket in a different order than they were submitted.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private int state = 3; // 聊天室当前连接状态: 1 已登录, 2 登录中, 3 未连接
    private String packageName = "";
    private NetworkReceiver networkReceiver;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Listeners are held weakly, so a listener the caller no longer references drops out without
     * an explicit remove. Cleared entries are purged on each add.
     */
    private final ArrayList<WeakReference<StatusListener>> statusListeners = new ArrayList();

    private final ArrayList<WeakReference<MessageListener>> messageListeners = new ArrayList();

    /**
     * userId and token are kept after login so that onDisconnected and onNetworkChanged can log in
     * again. logout clears userId to stop that.
     */
    private String userId;
    private String token;

    private final SocketClient socket = new SocketClient(new ConnectionListener() {
        @Override
        protected void onConnected() {
            super.onConnected();
            Logger.info(TAG,"onConnected");
        }

        @Override
        protected void onDisconnected() {
            super.onDisconnected();
            Logger.info(TAG,"onDisconnected");
            // Only a session that had reached state 1 reconnects, and login then moves the state
            // to 2 until a new CONNECTED status frame arrives. After logout the state is already 3
            // and userId is null, so a disconnect caused by logout takes the else branch.
            if (state == 1 && !TextUtils.isEmpty(userId)) {
                state=1;
                login(userId,token);
            } else {
                state = 3;
            }
        }

        @Override
        protected void onMessage(String message) {
            super.onMessage(message);
            Logger.info(TAG,"onMessageReceived");
            handleMessage(message);
        }
    });

    private ChatManager2() {}

    /**
     * Double-checked locking. The volatile instance lets later calls skip the lock, and the second
     * null check stops two threads that both saw null from creating two managers.
     */
    public static ChatManager2 getInstance() {
        if (instance == null) {
            synchronized (ChatManager2.class) {
                if (instance == null) {
                    instance = new ChatManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Repeated calls are ignored. The application context is kept so that the network receiver and
     * package name are not tied to the context passed in.
     */
    public void init(Context ctx) {
        if (initialized) {
            return;
        }
        appContext = ctx.getApplicationContext();

        packageName = appContext.getPackageName();

        ImCore.init(ctx);

        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        appContext.registerReceiver(networkReceiver, filter);
        // Set last, so a failure earlier in init leaves the manager uninitialized and a later init
        // runs again.
        initialized = true;
    }

    /**
     * Stores the credentials, marks the state as logging in, then connects on an executor thread
     * and returns at once. The outcome arrives through StatusListener. Only loginId goes into the
     * login frame; the token is kept for the reconnection checks.
     */
    public void login(String loginId, String token) {
        if (!initialized) {
            Logger.error(TAG, "Not init");
            notifyError(-1, "Not init");
            return;
        }
        this.userId = loginId;
        this.token = token;
        state = 2;
        executor.execute(() -> connect(loginId));
    }

    /**
     * Runs on an executor thread, so notifyError here calls listeners from that thread. loginId
     * must be a decimal number: for "abc", buildLoginRequest fails its Long.parseLong and throws
     * IllegalArgumentException, and the state drops back to 3. A sent login frame leaves the state
     * at 2; handleMessage moves it on.
     */
    private void connect(String loginId) {
        socket.setLoginId(loginId);
        if (!socket.connect()) {
            state = 3;
            notifyError(-1, "连接服务器异常");
            return;
        }
        try {
            socket.sendMessage(MessageCodec.buildLoginRequest(loginId));
        } catch (IllegalArgumentException e) {
            state = 3;
            notifyError(-1, "连接服务器异常");
        }
    }

    public void logout() {
        if (!initialized) {
            Logger.error(TAG, "Not init");
            return;
        }
        // userId is cleared and state set to 3 before disconnecting, so onDisconnected sees a
        // logged-out session and does not log in again.
        userId = null;
        state = 3;
        socket.disconnect();
    }

    public String getUserId() {
        if (!initialized) {
            Logger.error(TAG, "Not init");
            return null;
        }
        return userId;
    }

    /**
     * Reports 3 before init, so callers that require 1 treat an uninitialized manager as not
     * connected.
     */
    public int getState() {
        if (!initialized) {
            Logger.error(TAG, "Not init");
            return 3;
        }
        return state;
    }

    /**
     * A listener already registered is not added twice. The match uses identity (==), not equals.
     */
    public synchronized void addStatusListener(StatusListener listener) {
        for (int i = 0; i < statusListeners.size(); i++) {
            if (statusListeners.get(i).get() == listener) {
                return;
            }
        }
        statusListeners.add(new WeakReference<>(listener));
        // Passing null removes every entry whose weak reference has been cleared, since a cleared
        // reference returns null.
        removeStatusListener(null);
    }

    public synchronized void removeStatusListener(StatusListener listener) {
        for (int i = statusListeners.size() - 1; i >= 0; i--) {
            if (statusListeners.get(i).get() == listener) {
                statusListeners.remove(i);
            }
        }
    }

    /**
     * Same duplicate rule as addStatusListener. The loop below purges cleared references inline.
     */
    public synchronized void addMessageListener(MessageListener listener) {
        for (int i = 0; i < messageListeners.size(); i++) {
            if (messageListeners.get(i).get() == listener) {
                return;
            }
        }
        messageListeners.add(new WeakReference<>(listener));
        for (int i = messageListeners.size() - 1; i >= 0; i--) {
            if (messageListeners.get(i).get() == null) {
                messageListeners.remove(i);
            }
        }
    }

    /**
     * Only the content is set here; sendMessage fills in the ids and the platform.
     */
    public Message createMessage(String content) {
        Message message = new Message();
        message.setData(content);
        return message;
    }

    /**
     * The checks report through callback on the calling thread. After that the message is stamped
     * with a fresh random UUID, the current userId as sender and the Android platform, and sending
     * continues on an executor thread. The message object is changed in place, so reusing it for
     * another send gives it a new id.
     */
    public void sendMessage(Message message, String receiverUserId, OfflineMessage offlineMessage, SendCallback callback) {
        if (!initialized) {
            Logger.error(TAG, "Not init");
            callback.onError(-1, "Not init");
            return;
        }
        if (getState() != 1) {
            Logger.error(TAG, "Not Logined");
            callback.onError(-1, "Not Logined");
            return;
        }
        if (message == null) {
            Logger.error(TAG, "Message is null");
            callback.onError(-1, "Message is null");
            return;
        }
        String messageId = UUID.randomUUID().toString();
        String senderUserId = this.userId;
        message.setMessageId(messageId);
        message.setSenderUserId(senderUserId);
        message.setReceiverUserId(receiverUserId);
        message.setPlatform(Message.PLATFORM_ANDROID);
        executor.execute(() -> doSendMessage(message, offlineMessage, callback));
    }

    /**
     * Success means only that socket.sendMessage returned true; no server acknowledgment is
     * awaited. Both callback methods run on the executor thread. A non-numeric receiver id such as
     * "bob" fails Long.parseLong in buildSendRequest and is reported as a send failure.
     */
    private void doSendMessage(Message message, OfflineMessage offlineMessage, SendCallback callback) {
        String json;
        try {
            json = MessageCodec.buildSendRequest(message, offlineMessage);
        } catch (IllegalArgumentException e) {
            callback.onError(-1, "Message send failed");
            return;
        }
        if (socket.sendMessage(json)) {
            callback.onSuccess();
        } else {
            callback.onError(-1, "Message send failed");
        }
    }

    /**
     * userId must parse as a long here. An HTTP success whose body carries a code other than 200
     * is routed into onError with the server's code and message, so callers see a single failure
     * path.
     */
    public void bindPushInfo(PushInfo pushInfo, ResultCallback2 callback) {
        if (!initialized) {
            Logger.error(TAG, "Not init");
            callback.onError(-1, "Not init");
            return;
        }
        if (getState() != 1) {
            Logger.error(TAG, "Not Logined");
            callback.onError(-1, "Not Logined");
            return;
        }
        HttpApi.bindPushInfo(Long.parseLong(getUserId()), pushInfo, new HttpHelper.Callback2() {
            @Override
            public void onSuccess(Object obj) {
                BaseMsg baseMsg = ResponseParser.parseBaseMsg((String) obj);
                if (baseMsg.getCode() == 200) {
                    callback.onSuccess();
                } else {
                    onError(baseMsg.getCode(), baseMsg.getMessage());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Reports the app as online for this package. goOffline sends the same request with false and
     * applies the same 200 check and error routing.
     */
    public void goOnline(ResultCallback2 callback) {
        if (!initialized) {
            Logger.error(TAG, "Not init");
            callback.onError(-1, "Not init");
            return;
        }
        if (getState() != 1) {
            Logger.error(TAG, "Not Logined");
            callback.onError(-1, "Not Logined");
            return;
        }
        HttpApi.updateOnlineStatus(Long.parseLong(getUserId()),
                packageName, true, new HttpHelper.Callback2() {
                    @Override
                    public void onSuccess(Object obj) {
                        BaseMsg baseMsg = ResponseParser.parseBaseMsg((String) obj);
                        if (baseMsg.getCode() == 200) {
                            callback.onSuccess();
                        } else {
                            onError(baseMsg.getCode(), baseMsg.getMessage());
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        callback.onError(errorCode, errorMessage);
                    }
                });
    }

    public void goOffline(ResultCallback2 callback) {
        if (!initialized) {
            Logger.error(TAG, "Not init");
            callback.onError(-1, "Not init");
            return;
        }
        if (getState() != 1) {
            Logger.error(TAG, "Not Logined");
            callback.onError(-1, "Not Logined");
            return;
        }
        HttpApi.updateOnlineStatus(Long.parseLong(getUserId()),
                packageName, false, new HttpHelper.Callback2() {
                    @Override
                    public void onSuccess(Object obj) {
                        BaseMsg baseMsg = ResponseParser.parseBaseMsg((String) obj);
                        if (baseMsg.getCode() == 200) {
                            callback.onSuccess();
                        } else {
                            onError(baseMsg.getCode(), baseMsg.getMessage());
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        callback.onError(errorCode, errorMessage);
                    }
                });
    }

    /**
     * getType returns 0 for unreadable frames, and those are dropped, as are status codes other
     * than CONNECTED_CODE and ERROR_CODE. A CONNECTED status is the only place the state becomes
     * 1, ending the logging-in state set by login.
     */
    private void handleMessage(String message) {

        int type = MessageCodec.getType(message);

        if (type == MessageCodec.STATUS) {
            Status status = MessageCodec.parseStatus(message);

            switch (status.getCode()) {
                case Status.CONNECTED_CODE:
                    state = 1;
                    notifyConnected();
                    break;

                case Status.ERROR_CODE:
                    state = 3;
                    notifyError(status.getCode(), status.getDesc());
                    break;
            }
        } else if (type == MessageCodec.MESSAGE) {
            dispatchMessage(message);
        }
    }

    /**
     * The list is copied under the lock, so listeners run outside it and can add or remove
     * listeners during the callback without disturbing the loop. Entries cleared since the copy
     * are skipped by the null check.
     */
    private void notifyConnected() {
        ArrayList<WeakReference<StatusListener>> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(statusListeners);
        }
        for (int i = 0; i < listeners.size(); i++) {
            StatusListener listener = listeners.get(i).get();
            if (listener != null) {
                listener.onLoggedIn();
            }
        }
    }

    private void notifyError(int errorCode, String errorMessage) {
        ArrayList<WeakReference<StatusListener>> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(statusListeners);
        }
        for (int i = 0; i < listeners.size(); i++) {
            StatusListener listener = listeners.get(i).get();
            if (listener != null) {
                listener.onError(errorCode, errorMessage);
            }
        }
    }

    private void dispatchMessage(String messageJson) {
        // parseMessage returns null when a required field is missing, and that null is still
        // passed to listeners.
        Message message = MessageCodec.parseMessage(messageJson);
        ArrayList<WeakReference<MessageListener>> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(messageListeners);
        }
        for (int i = 0; i < listeners.size(); i++) {
            MessageListener listener = listeners.get(i).get();
            if (listener != null) {
                listener.onMessage(message);
            }
        }
    }

    /**
     * Registered by init for connectivity broadcasts; every broadcast is passed to
     * onNetworkChanged.
     */
    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent receiverIntent) {
            onNetworkChanged(context);
        }
    }

    /**
     * Without the INTERNET permission, network changes are ignored. A new login starts only when
     * the state is 3 and both userId and token are non-empty. For example, a connect that failed
     * while offline set state 3 but kept the credentials, whereas logout clears userId.
     */
    private void onNetworkChanged(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activieNetwork = cm.getActiveNetworkInfo();
        if (activieNetwork != null && activieNetwork.isAvailable()) {
            // 网络恢复且未连接时, 用上次的账号重新登录
            if (getState() == 3 && !TextUtils.isEmpty(userId)
                    && !TextUtils.isEmpty(token)) {
                login(userId, token);
            }
        }
    }

}
