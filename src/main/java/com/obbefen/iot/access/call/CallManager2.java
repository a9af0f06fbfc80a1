/*
 * Runs one-to-one call signalling on top of a chat connection: each signal is a CallRecord encoded
 * by CallJsonCodec and sent as a chat message, and incoming messages are decoded and routed by
 * their command code. invite, acceptCall, declineCall, hangUp and cancelCall send commands 1001,
 * 1006, 1009 or 1010, 1008 and 1007, and messageListener dispatches the same codes to
 * onCallReceived, onCallAccepted and onCallTerminated. At most one call is held in currentCall; it
 * is filled only when empty, and clearing is posted to the main thread. Status values (1 when a
 * call screen opens, 2 after accepting here, 1006 when the other side accepts, 0 after an end) go
 * to weakly held listeners. login should run before invite, since invite reads the user id that
 * login stores.
 */
package com.obbefen.iot.access.call;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import app.chat.ChatManager2;
import app.chat.Message;
import app.chat.MessageListener;
import app.chat.OfflineMessage;
import app.chat.SendCallback;
import app.chat.StatusListener;

import com.obbefen.im.core.permission.PermissionCallback;
import com.obbefen.iot.access.common.CallPermissionHelper;
import com.obbefen.iot.access.common.Logger;
import com.obbefen.iot.access.common.NetworkUtil;
import com.obbefen.iot.access.common.ToastUtils2;
import com.obbefen.iot.access.push.PushManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

public class CallManager2 {
    private static final String TAG = "CallManager";

    /**
     * Created once by getInstance with double-checked locking; volatile makes the constructed
     * object visible to threads that skip the lock.
     */
    private static volatile CallManager2 instance;
    /**
     * Guards only storeCurrentCall; reads of currentCall and the clear in clearCurrentCall do not
     * take it.
     */
    private final Object lock = new Object();
    /**
     * The single active call; its role is set to 1 when this side placed it and 2 when it was
     * received.
     */
    private CallRecord currentCall;
    /**
     * This device's mode, sent as the local party type and compared with the callee's mode in
     * invite.
     */
    private int callMode = 1;
    private String lastTag = "";

    private final SdkConfig config;
    private final CallBellPlayer ringtonePlayer;
    private final Context appContext;
    private HandlerThread workerThread;
    private Handler timeoutHandler;

    private Class<?> incomingActivityClass;
    private Class<?> outgoingActivityClass;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Last status sent to listeners; setCallStatus compares against it to drop repeats.
     */
    private int callStatus = 0;

    /**
     * Held weakly so a registered screen can be collected without removing itself; cleared entries
     * are pruned each time a listener is added.
     */
    private final ArrayList<WeakReference<CallStateListener>> listeners;

    /**
     * Offline push is turned on after a successful login, and logout turns it off again.
     */
    private final StatusListener loginListener = new StatusListener() {
        @Override
        public void onLoggedIn() {
            super.onLoggedIn();
            Logger.info(TAG, "Login success");
            PushManager.getInstance().setOfflinePushEnabled(true);
        }

        @Override
        public void onError(int code, String error) {
            super.onError(code, error);
            Logger.info(TAG, "Login failed");
        }
    };

    private final MessageListener messageListener = new MessageListener() {
        @Override
        protected void onMessage(Message message) {
            super.onMessage(message);
            String json = message.getData();
            Logger.info(TAG, "onMessageReceived= " + json);
            CallRecord call = CallJsonCodec.fromJson(json);
            if (call == null) return;

            // Commands not listed here are ignored; text that could not be parsed has already
            // returned null above.
            switch (call.getCommand()) {
                // invite
                case 1001:
                    onCallReceived(call);
                    break;
                // accept
                case 1006:
                    onCallAccepted(call);
                    break;
                // cancel, hang up, busy, declined
                case 1007:
                case 1008:
                case 1009:
                case 1010:
                    onCallTerminated(call);
                    break;
            }
        }
    };

    /**
     * Private, so getInstance is the only way in. It keeps the application context rather than the
     * caller's, starts the worker thread and registers both listeners with ChatManager2, so
     * messages flow as soon as the instance exists.
     */
    private CallManager2(Context context) {
        appContext = context.getApplicationContext();
        config = new SdkConfig();
        config.setAppId(1400256694);

        ringtonePlayer = new CallBellPlayer(appContext);

        workerThread = new HandlerThread("timeoutThread");
        workerThread.start();
        timeoutHandler = new Handler(workerThread.getLooper());

        listeners = new ArrayList<>();

        ChatManager2.getInstance().init(context);
        ChatManager2.getInstance().addStatusListener(loginListener);
        ChatManager2.getInstance().addMessageListener(messageListener);
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static CallManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (CallManager2.class) {
                if (instance == null) {
                    instance = new CallManager2(context);
                }
            }
        }
        return instance;
    }

    public CallManager2 setCallMode(int mode) {
        callMode = mode;
        return this;
    }

    public CallManager2 setIncomingActivityClass(Class<?> cls) {
        incomingActivityClass = cls;
        return this;
    }

    public CallManager2 setOutgoingActivityClass(Class<?> cls) {
        outgoingActivityClass = cls;
        return this;
    }

    public SdkConfig getConfig() {
        return config;
    }

    public void setDisplayName(String displayName) {
        config.setDisplayName(displayName);
    }

    /**
     * Rejects a null or empty id or signature without logging in. Otherwise the id is kept in
     * config, where invite reads it as the caller id.
     */
    public void login(String userId, String userSig) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSig)) {
            Logger.error(TAG, "The userId or userSig is empty");
            return;
        }
        config.setUserId(userId);
        config.setUserSig(userSig);
        ChatManager2.getInstance().login(userId, userSig);
    }

    public void logout() {
        ChatManager2.getInstance().logout();
        PushManager.getInstance().setOfflinePushEnabled(false);
    }

    /**
     * Matches by call id only, and is false when either record is null.
     */
    public boolean isSameCall(CallRecord c1, CallRecord c2) {
        return c1 != null && c2 != null && c1.getCallId().equals(c2.getCallId());
    }

    public CallRecord getCurrentCall() {
        return currentCall;
    }

    /**
     * Does nothing when a call is already held, so the first stored call stays until it is
     * cleared.
     */
    private void storeCurrentCall(CallRecord call) {
        synchronized (lock) {
            if (currentCall == null) {
                currentCall = new CallRecord();
                currentCall = call.clone();
            }
        }
    }

    /**
     * Clearing runs later on the main thread, so currentCall is still set right after this
     * returns, and code that reads it immediately afterwards still sees the old call.
     */
    private void postClearCall() {
        postToMain(this::clearCurrentCall);
    }

    private void clearCurrentCall() {
        ringtonePlayer.stop();
        currentCall = null;
    }

    private void postToMain(Runnable r) {
        if (r != null) {
            mainHandler.post(r);
        }
    }

    /**
     * nextInt(99999999) gives 0 to 99999998, and values below 10000000 are raised by 10000000, so
     * the id always has eight digits; for example, 1234 becomes 10001234.
     */
    private int generateRandomId() {
        int num = new Random().nextInt(99999999);
        if (num < 10000000) num += 10000000;
        return num;
    }

    /**
     * With modes 1, 2 and 3, the check rejects equal modes and the pairs 3→1, 1→2 and 3→2, leaving
     * only 1→3, 2→1 and 2→3 callable; for example, callMode 1 calling a mode-3 callee passes. The
     * record is built only after permissions are granted.
     */
    public void invite(String calleeId, String calleeName, int calleeMode, int callType) {
        // combinations of local and remote mode that cannot call each other
        if (callMode == calleeMode || (callMode == 3 && calleeMode == 1) ||
                ((callMode == 1 || callMode == 3) && calleeMode == 2)) {
            ToastUtils2.showToast(appContext, "不支持呼叫");
            return;
        }
        requestPermissions(callType, new CompletionCallback() {
            @Override
            protected void onSuccess() {
                String callId = UUID.randomUUID().toString();
                long time = System.currentTimeMillis();
                int roomId = generateRandomId();

                CallRecord.CallParty localUser = new CallRecord.CallParty();
                localUser.setUserId(config.getUserId());
                localUser.setUserName(config.getDisplayName());
                localUser.setType(callMode);

                CallRecord.CallParty remoteUser = new CallRecord.CallParty();
                remoteUser.setUserId(calleeId);
                remoteUser.setUserName(calleeName);
                remoteUser.setType(calleeMode);

                // Session settings come from saved preferences, so the callee receives this
                // device's stored view settings.
                CallParamStore store = new CallParamStore(appContext);
                CallParam callParam = store.loadCallParam();

                final CallRecord call = new CallRecord();
                call.setCallId(callId);
                call.setMediaType(callType);
                call.setCommand(1001);
                call.setTime(time);
                call.setRoomId(roomId);
                call.setLocalUser(localUser);
                call.setRemoteUser(remoteUser);
                call.setSession(callParam);

                String receiver = call.getRemoteUser().getUserId();
                String json = CallJsonCodec.toJson(call);
                OfflineMessage offline = buildInvitation(localUser.getUserName(), calleeMode);
                sendSignal(receiver, json, offline, new CompletionCallback() {
                    @Override
                    protected void onSuccess() {
                        Logger.info(TAG, "inviteCall sendMsg success");
                        // Role, storage, the call screen and ringing happen only once the invite
                        // is delivered, so a failed send stores nothing.
                        call.setRole(1);
                        storeCurrentCall(call);
                        launchOutgoingActivity();
                        ringtonePlayer.playCallBell();
                    }

                    @Override
                    protected void onError(int code, String desc) {
                        Logger.error(TAG, "inviteCall sendMsg error errCode=" + code + ",errMsg=" + desc);
                        ToastUtils2.showToast(appContext, "呼叫失败，请重试");
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                postClearCall();
            }
        });
    }

    /**
     * Sends 1007 for the held call without waiting for the send result, then clears it and reports
     * status 0.
     */
    public void cancelCall() {
        CallRecord call = getCurrentCall();
        if (call == null) return;
        call.setCommand(1007);

        String receiver = call.getRemoteUser().getUserId();
        String json = CallJsonCodec.toJson(call);
        sendSignal(receiver, json, null, null);
        postClearCall();
        setCallStatus(0);
    }

    /**
     * The ringtone stops and status becomes 2 only after the accept message is delivered; a failed
     * send drops the call and reports 0.
     */
    public void acceptCall() {
        CallRecord call = getCurrentCall();
        if (call == null) return;
        call.setCommand(1006);

        String receiver = call.getRemoteUser().getUserId();
        String json = CallJsonCodec.toJson(call);
        sendSignal(receiver, json, null, new CompletionCallback() {
            @Override
            protected void onSuccess() {
                Logger.info(TAG, "acceptCall sendMsg success");
                ringtonePlayer.stop();
                setCallStatus(2);
            }

            @Override
            protected void onError(int code, String desc) {
                Logger.error(TAG, "acceptCall sendMsg error errCode=" + code + ",errMsg=" + desc);
                postClearCall();
                setCallStatus(0);
            }
        });
    }

    /**
     * Only Busy and Declined send anything; any other reason returns without a message. The record
     * need not be the held one: a busy reply to a second invite goes out while the held call is
     * kept, because clearing happens only when the ids match.
     */
    public void declineCall(CallRecord call, CallRecord.CallReason reason) {
        if (reason == CallRecord.CallReason.Busy) {
            call.setCommand(1009);
        } else if (reason == CallRecord.CallReason.Declined) {
            call.setCommand(1010);
        } else {
            return;
        }

        // For a received call the remote party is the sender, because fromJson mapped "from" to
        // the remote user, so the reply goes back to the caller.
        String receiver = call.getRemoteUser().getUserId();
        String json = CallJsonCodec.toJson(call);
        sendSignal(receiver, json, null, null);
        if (isSameCall(call, getCurrentCall())) {
            postClearCall();
            setCallStatus(0);
        }
    }

    public void hangUp() {
        CallRecord call = getCurrentCall();
        if (call == null) return;
        call.setCommand(1008);

        String receiver = call.getRemoteUser().getUserId();
        String json = CallJsonCodec.toJson(call);
        sendSignal(receiver, json, null, null);
        postClearCall();
        setCallStatus(0);
    }

    private void onCallReceived(CallRecord call) {
        Logger.info(TAG, "onCallReceived call=" + call.toString());
        // 10 * 60 * 1000 is 600000 ms, so invites whose time stamp is ten minutes or more old are
        // dropped, such as ones delivered late.
        if (System.currentTimeMillis() - call.getTime() >= 10 * 60 * 1000) return;

        // While a call is held, a new invite is answered with busy (1009) instead of replacing it.
        if (getCurrentCall() != null) {
            declineCall(call, CallRecord.CallReason.Busy);
        } else {
            // Without a network the call is stored and rings, but no permission dialog or screen
            // opens; returnToCall can open it later.
            if (!NetworkUtil.isNetworkAvailable(appContext)) {
                Logger.info(TAG, "App is in background");
                call.setRole(2);
                storeCurrentCall(call);
                ringtonePlayer.playCallBell();
                return;
            }

            requestPermissions(call.getMediaType(), new CompletionCallback() {
                @Override
                protected void onSuccess() {
                    call.setRole(2);
                    storeCurrentCall(call);
                    launchIncomingActivity();
                    ringtonePlayer.playCallBell();
                }

                @Override
                protected void onError(int code, String desc) {
                    // A denied permission answers the caller with busy.
                    declineCall(call, CallRecord.CallReason.Busy);
                    postClearCall();
                }
            });
        }
    }

    /**
     * Only an accept for the held call counts. When this side received the call (role 2), the same
     * call's accept is answered with a decline; when this side placed it, ringing stops and status
     * moves to 1006.
     */
    private void onCallAccepted(CallRecord call) {
        Logger.info(TAG, "onCallAccepted call=" + call.toString());
        CallRecord localCall = getCurrentCall();
        if (!isSameCall(call, localCall)) return;
        if (localCall.getRole() == 2) {
            declineCall(call, CallRecord.CallReason.Declined);
        } else {
            ringtonePlayer.stop();
            markAccepted();
        }
    }

    /**
     * An end signal for a different call id is ignored. For the held call it clears the call,
     * shows a message for the kind of end, and reports status 0.
     */
    private void onCallTerminated(CallRecord call) {
        Logger.info(TAG, "onCallTerminated call=" + call.toString());
        if (!isSameCall(call, getCurrentCall())) return;
        postClearCall();

        int cmd = call.getCommand();
        if (cmd == 1008) {
            showMessage("通话结束");
        } else if (cmd == 1009) {
            showMessage("用户忙");
        } else if (cmd == 1010) {
            showMessage("用户正在通话中");
        } else if (cmd == 1007) {
            showMessage("用户已取消");
        } else {
            return;
        }
        setCallStatus(0);
    }

    /**
     * Callbacks are optional; with null the send result is not reported to anyone.
     */
    private void sendSignal(String receiver, String data, OfflineMessage param, CompletionCallback callback) {
        ChatManager2 instance = ChatManager2.getInstance();
        app.chat.Message message = instance.createMessage(data);
        instance.sendMessage(message, receiver, param, new SendCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        });
    }

    /**
     * Status 1 is reported before the screen starts. FLAG_ACTIVITY_NEW_TASK is needed because the
     * activity is started from the application context rather than from an activity.
     */
    private void launchOutgoingActivity() {
        setCallStatus(1);
        Intent intent = new Intent(appContext, outgoingActivityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    private void launchIncomingActivity() {
        setCallStatus(1);
        Intent intent = new Intent(appContext, incomingActivityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    private void markAccepted() {
        setCallStatus(1006);
    }

    /**
     * Compares by identity, so registering the same object twice adds it once.
     * removeCallListener(null) afterwards drops entries whose listener has been collected, because
     * get() then returns null.
     */
    public void addCallListener(CallStateListener listener) {
        for (int i = 0; i < listeners.size(); ++i) {
            final CallStateListener registered = listeners.get(i).get();
            if (registered == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
        removeCallListener(null);
    }

    public void removeCallListener(CallStateListener listener) {
        // Walks backwards so that removing an index does not skip the next entry.
        for (int i = listeners.size() - 1; i >= 0; --i) {
            final CallStateListener registered = listeners.get(i).get();
            if (registered == listener) {
                listeners.remove(i);
            }
        }
    }

    /**
     * onError gets -1 only on denial. Dismissing the dialog calls neither callback method, so the
     * caller's flow simply stops.
     */
    private void requestPermissions(int callType, CompletionCallback callback) {
        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onGranted() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onDismissed() {
                super.onDismissed();
            }

            @Override
            public void onDenied() {
                super.onDenied();
                if (callback != null) {
                    callback.onError(-1, "permission denied");
                }
            }
        };
        CallPermissionHelper.showCallPermissionDialog(appContext, callType, permissionCallback);
    }

    /**
     * Reopens the incoming screen for a held call, such as one stored while offline in
     * onCallReceived; it sets role 2 whatever role the held call had.
     */
    public void returnToCall() {
        CallRecord call = getCurrentCall();
        if (call != null) {
            requestPermissions(call.getMediaType(), new CompletionCallback() {
                @Override
                protected void onSuccess() {
                    call.setRole(2);
                    launchIncomingActivity();
                    ringtonePlayer.playCallBell();
                }

                @Override
                protected void onError(int code, String desc) {
                    declineCall(call, CallRecord.CallReason.Busy);
                    postClearCall();
                }
            });
        }
    }

    /**
     * Builds the push shown to an offline callee. The channel id depends on the callee mode, and
     * modes other than 1 and 3 get none.
     */
    private OfflineMessage buildInvitation(String callerName, int calleeMode) {
        OfflineMessage offlinePushParam = new OfflineMessage();
        offlinePushParam.setTitle(callerName);
        offlinePushParam.setDesc("邀请您进行通话");
        offlinePushParam.setAndroidOPPOChannelID("av_call_invitation");
        offlinePushParam.setIgnoreIOSBadge(false);
        offlinePushParam.setAndroidVIVOClassification(1);
        if (calleeMode == 1) {
            offlinePushParam.setAndroidXiaoMiChannelID("104191");
        } else if (calleeMode == 3) {
            offlinePushParam.setAndroidXiaoMiChannelID("104176");
        }
        return offlinePushParam;
    }

    /**
     * Notifies listeners only on a change, so setting 0 twice in a row notifies once; listeners
     * run on the calling thread.
     */
    public void setCallStatus(int status) {
        if (callStatus == status) return;
        callStatus = status;
        for (int i = 0; i < listeners.size(); ++i) {
            final CallStateListener listener = listeners.get(i).get();
            if (listener != null) {
                listener.onStateChanged(callStatus);
            }
        }
    }

    /**
     * Toasts are skipped when there is no network.
     */
    private void showMessage(String message) {
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            return;
        }
        ToastUtils2.showToast(appContext, message);
    }

    /**
     * Outcome of a permission request or a signal send. onError gets -1 for a denied permission,
     * otherwise the send error.
     */
    public abstract static class CompletionCallback {
        protected abstract void onSuccess();

        protected abstract void onError(int errCode, String errMsg);
    }
}
