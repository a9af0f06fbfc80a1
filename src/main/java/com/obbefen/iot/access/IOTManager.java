/*
 * Acts as the single entry point of an access-control SDK on Android. init sets up logging, the
 * HTTP client, call settings and push settings, and must run before anything else. login trades a
 * phone number for a token and call credentials, then chains loadAreas and loadHouses to fill
 * cached lists guarded by mLock. The other public operations (devices, unlock, persons, faces,
 * property call) first check the initialized and logged-in state, then issue one asynchronous
 * request and report through a Callback. Listeners are held weakly and are told about area
 * switches and reloaded area or house data.
 */
package com.obbefen.iot.access;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obbefen.iot.access.api.ApiClient;
import com.obbefen.iot.access.api.HttpHelper;
import com.obbefen.iot.access.api.ResponseParser;
import com.obbefen.iot.access.area.Area;
import com.obbefen.iot.access.area.House;
import com.obbefen.iot.access.call.CallIncomingActivity;
import com.obbefen.iot.access.call.CallOutgoingActivity;
import com.obbefen.iot.access.call.CallParam;
import com.obbefen.iot.access.call.CallParamStore;
import com.obbefen.iot.access.call.CallManager2;
import com.obbefen.iot.access.callback.Callback;
import com.obbefen.iot.access.common.Logger;
import com.obbefen.iot.access.device.Device2;
import com.obbefen.iot.access.person.Person;
import com.obbefen.iot.access.person.FaceResult;
import com.obbefen.iot.access.push.OfflinePushParam;
import com.obbefen.iot.access.push.PushManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 物联网管理器
 * 提供登录、登出、更新用户人脸等功能
 */
public final class IOTManager {

    private static final String TAG = IOTManager.class.getSimpleName();
    /**
     * 未登录状态
     */
    public static final int STATUS_LOGOUT = 0;
    /**
     * 已登录状态
     */
    public static final int STATUS_LOGIN = 1;

    /**
     * This preferences file holds one value, the selected area id under KEY_AREA_ID, which
     * switchArea(Area) writes and getCurrentArea reads.
     */
    private static final String SHARED_PREFERENCES_FILE_NAME = "obbefen_settings";
    private static final String KEY_AREA_ID = "area_id";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed manager
     * to other threads.
     */
    private static volatile IOTManager sInstance = null;

    /**
     * Static flag set by init and cleared by release; every request method tests it before
     * touching mNetworkRequest, which is null until init runs.
     */
    private static boolean mInitialized = false;

    /**
     * Guards the three cached lists and the clearing of mCurrentUser in logout and release;
     * network callbacks rebuild the lists while holding it.
     */
    private final Object mLock = new Object();

    private Context mContext = null;
    /**
     * Used only by callProperty, to start the outgoing call on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak references mean a registered listener does not stay alive just because it is
     * registered; cleared entries are pruned in addListener.
     */
    private final ArrayList<WeakReference<IOTListener>> mListeners = new ArrayList<>();
    private SharedPreferences mPreferences;
    private boolean mSupportUserSwitchingArea = false;
    /**
     * Project id chosen through either switchArea overload; updateCurrentArea matches it against
     * mAreas after each area reload, so the choice can be applied late.
     */
    private String mProjectId = "";

    private ApiClient mNetworkRequest;

    /**
     * Non-null exactly while logged in; its token is sent with every data request.
     */
    private User mCurrentUser;

    /**
     * Holds only areas with a positive id, as filtered in loadAreas.
     */
    private final ArrayList<Area> mAreas = new ArrayList<>();

    /**
     * Holds houses with unique positive ids whose area id is present in mAreas.
     */
    private final ArrayList<House> mHouses = new ArrayList<>();

    /**
     * Holds at most one entry marked as myself, from loadMyselfPerson, plus the relational members
     * from the last loadRelationalPersons.
     */
    private final ArrayList<Person> mPersons = new ArrayList<>();

    /**
     * Either 1 or 3. initCall reads it once as the call mode, so setUserType must come before init
     * for that to apply; callProperty reads it on every call.
     */
    private int mUserType = 1;

    private IOTManager() {
        // Runs once per instance; after release clears sInstance, the next getInstance builds a
        // new manager and runs it again.
        HttpHelper.init();
    }

    public static IOTManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating a manager.
        if (sInstance == null) {
            synchronized (IOTManager.class) {
                if (sInstance == null) {
                    sInstance = new IOTManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取SDK版本
     */
    public String getVersion() {
        return "2.1.0";
    }

    /**
     * 初始化物联网SDK
     *
     * @param context   上下文
     * @param sdkConfig SDK服务器配置
     * @param pushParam 离线推送配置
     */
    public void init(Context context, IOTConfig sdkConfig, OfflinePushParam pushParam) {
        // A second init is ignored, so changing the config, push params or user type for calls
        // needs release first.
        if (mInitialized) {
            Logger.error(TAG, "IOTManager is already initialized, ignore.");
            return;
        }

        mInitialized = true;
        // The singleton keeps the application context instead of the caller's Activity, since it
        // outlives any screen.
        mContext = context.getApplicationContext();

        if (sdkConfig == null) {
            sdkConfig = new IOTConfig();
        }

        // 初始化日志模块
        Logger.setLogLevel(sdkConfig.getLogLevel());
        Logger.setGlobalTag(sdkConfig.getLogTag());
        Logger.info(TAG, "IOTManager init, version: " + getVersion());

        // 网络请求链接
        mNetworkRequest = new ApiClient(sdkConfig.getDebugMode());

        // Both steps use mContext, so they must follow its assignment above; initCall also reads
        // mUserType at this point.
        initCall();
        initOfflinePush(pushParam);
    }

    /**
     * 销毁物联网SDK
     */
    public void release() {
        if (!mInitialized) {
            Logger.error(TAG, "IOTManager is already release, ignore.");
            return;
        }

        // Only the cached data and user are cleared here; the call manager is not logged out. The
        // listener list stays with this object, and a manager built later by getInstance starts
        // with an empty one.
        synchronized (mLock) {
            mPersons.clear();
            mHouses.clear();
            mAreas.clear();
            mCurrentUser = null;
        }

        mContext = null;
        sInstance = null;
        mInitialized = false;
    }

    /**
     * 设置用户类型
     *
     * @param userType 仅支持 1 或 3
     */
    public IOTManager setUserType(int userType) {
        // Any other value throws, for example setUserType(2); returning this allows chaining with
        // setSupportUserSwitchingArea.
        if (userType == 1 || userType == 3) {
            mUserType = userType;
        } else {
            throw new RuntimeException("The user type is wrong. Only 1 or 3 user types are supported");
        }

        return this;
    }

    public boolean isSupportUserSwitchingArea() {
        return mSupportUserSwitchingArea;
    }

    /**
     * 设置是否支持用户切换小区
     *
     * @param supportUserSwitchingArea true 支持 false 不支持
     * @return IOTManager
     */
    public IOTManager setSupportUserSwitchingArea(boolean supportUserSwitchingArea) {
        mSupportUserSwitchingArea = supportUserSwitchingArea;
        return this;
    }

    /**
     * 添加监听器
     */
    public void addListener(IOTListener listener) {
        // Comparison is by identity, so adding the same listener twice keeps one entry.
        for (int i = 0; i < mListeners.size(); i++) {
            if (mListeners.get(i).get() == listener) {
                return;
            }
        }
        // removeListener(null) then removes every entry whose referent has been collected, because
        // get() returns null for those.
        mListeners.add(new WeakReference<>(listener));
        // 移除无用的listener
        removeListener(null);
    }

    /**
     * 移除监听器
     */
    public void removeListener(IOTListener listener) {
        IOTListener itemListener;
        // Walking from the end means removing index i does not shift entries that have yet to be
        // visited.
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            itemListener = mListeners.get(i).get();
            if (itemListener == listener) {
                mListeners.remove(i);
            }
        }
    }

    /**
     * 用户登录
     *
     * @param cellphone 用户手机号码
     * @param callback  登录回调
     */
    public void login(final String cellphone, final Callback<Boolean> callback) {
        // SDK未完成初始化
        if (!mInitialized) {
            // Errors before any request are delivered at once on the caller's thread.
            onErrorCallback(callback, ErrorCode.ERROR_SDK_NOT_INITIALIZED, "SDK未初始化成功");
            return;
        }

        mNetworkRequest.loginByThird(cellphone, "YOUR_APP_SECRET", new HttpHelper.Callback2<String>() {

            @Override
            public void onSuccess(String resp) {
                // The response is parsed here; the server's own code decides success, not just the
                // HTTP result.
                LoginResult loginResult = ResponseParser.parseLoginResult(resp);

                if (loginResult.getCode() == ErrorCode.SUCCESS) {
                    // The new User carries the token for later requests and the call id and
                    // signature passed to loginCall.
                    User user = new User();
                    user.setCellphone(cellphone);
                    user.setToken(loginResult.getToken());
                    user.setTxUserId(loginResult.getTxUserId());
                    user.setTxUserSig(loginResult.getTxUserSig());

                    mCurrentUser = user;
                    loginCall(user);
                    // Area loading runs with no callback and finishes later, so the login callback
                    // below fires before mAreas is filled; listeners learn of the data through
                    // onAreaDataChanged and onHouseDataChanged.
                    loadAreas(null);

                    onSuccessCallback(callback, true);
                } else {
                    onErrorCallback(callback, loginResult.getCode(), loginResult.getMessage());
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                // Unlike the data requests, login passes the transport error code through,
                // replacing only the message.
                onErrorCallback(callback, code, "网络请求错误");
            }
        });
    }

    /**
     * 登出
     */
    public void logout(Callback<Boolean> callback) {
        // SDK未完成初始化
        if (!mInitialized) {
            onErrorCallback(callback, ErrorCode.ERROR_SDK_NOT_INITIALIZED, "SDK未初始化成功");
            return;
        }

        // Logout is local: it signs the call manager out and drops cached data without any server
        // request, then reports success. The stored area id in preferences is kept, so
        // getCurrentArea can pick that area again after the next login.
        synchronized (mLock) {
            CallManager2.getInstance(mContext).logout();

            mPersons.clear();

            mHouses.clear();

            mAreas.clear();

            mCurrentUser = null;
        }

        onSuccessCallback(callback, true);
    }

    /**
     * 获取登录用户的手机号码，未登录返回null
     */
    public String getLoginUser() {
        // Returns null when nobody is logged in.
        String loginUser = null;
        if (mCurrentUser != null) {
            loginUser = mCurrentUser.getCellphone();
        }

        return loginUser;
    }

    /**
     * 获取登录状态
     *
     * @return {@link #STATUS_LOGIN}、{@link #STATUS_LOGOUT}
     */
    public int getLoginStatus() {
        return mCurrentUser != null ? STATUS_LOGIN : STATUS_LOGOUT;
    }

    /**
     * 获取社区列表
     */
    public List<Area> getAreas() {
        // The live cached list is returned, so its contents change whenever loadAreas clears and
        // refills it.
        return mAreas;
    }

    /**
     * 切换社区
     *
     * @param area 社区
     */
    public void switchArea(Area area) {
        // The area must be non-null and need not be one of mAreas; its project id becomes
        // mProjectId and its id is persisted for getCurrentArea.
        mProjectId = area.getProjectId();

        mPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putLong(KEY_AREA_ID, area.getId());
        // apply writes the preference asynchronously; the in-memory preferences already return the
        // new value to the next read.
        edit.apply();

        // Listeners are called in registration order on the caller's thread, skipping collected
        // ones.
        for (int i = 0; i < mListeners.size(); i++) {
            final IOTListener listener = mListeners.get(i).get();
            if (listener != null) {
                listener.onAreaSwitch(area);
            }
        }
    }

    /**
     * 切换项目 指定项目ID 自动切换到该项目
     *
     * @param projectId 项目ID
     */
    public void switchArea(String projectId) {
        // Null or empty ids are ignored and the current selection is kept.
        if (TextUtils.isEmpty(projectId)) {
            return;
        }

        mProjectId = projectId;

        // If areas are not loaded yet nothing switches now, but mProjectId is kept and the next
        // loadAreas applies it through updateCurrentArea.
        updateCurrentArea();
    }

    /**
     * 更新项目信息
     */
    private void updateCurrentArea() {
        if (TextUtils.isEmpty(mProjectId) || mAreas.isEmpty()) {
            return;
        }

        // The first area with an equal project id wins. For example, mProjectId "p2" with areas p1
        // and p2 calls switchArea on p2, which persists its id and notifies listeners; with no
        // match nothing changes.
        for (Area area : mAreas) {
            if (TextUtils.equals(area.getProjectId(), mProjectId)) {
                switchArea(area);
                break;
            }
        }
    }

    /**
     * 获取当前选择的社区
     */
    public Area getCurrentArea() {
        mPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0, and since mAreas holds only positive ids it never matches,
        // which falls through to the default below.
        long curAreaId = mPreferences.getLong(KEY_AREA_ID, 0);

        Area resultArea = null;

        for (Area area : mAreas) {
            if (area.getId() == curAreaId) {
                resultArea = area;
                break;
            }
        }

        // 默认返回第一个社区
        if (resultArea == null && !mAreas.isEmpty()) {
            // For example, stored id 7 with cached ids 3 and 5 returns the area with id 3; an
            // empty list returns null.
            resultArea = mAreas.get(0);
        }

        return resultArea;
    }

    /**
     * 加载社区列表
     */
    private void loadAreas(final Callback<List<Area>> callback) {
        // SDK未完成初始化
        if (!mInitialized) {
            // The only caller is login, with a null callback, so these errors are not delivered to
            // anyone.
            onErrorCallback(callback, ErrorCode.ERROR_SDK_NOT_INITIALIZED, "SDK未初始化成功");
            return;
        }

        // 用户未登录 无法加载数据
        if (mCurrentUser == null || TextUtils.isEmpty(mCurrentUser.getToken())) {
            onErrorCallback(callback, ErrorCode.ERROR_NOT_LOGGED_IN, "未成功登录");
            return;
        }

        // The token is read once before the request, so that exact token is sent even if logout
        // runs before the request leaves.
        final String token = mCurrentUser.getToken();

        mNetworkRequest.fetchAreaInfo(token, new HttpHelper.Callback2<String>() {

            @Override
            public void onSuccess(String resp) {
                // Parsing happens outside the lock; only the list rebuild and notifications hold
                // it.
                List<Area> areas = ResponseParser.parseAreas(resp);
                synchronized (mLock) {
                    mAreas.clear();

                    for (Area area : areas) {
                        // Areas with id 0 or less are dropped, which keeps the default 0 from
                        // getCurrentArea from ever matching.
                        if (area.getId() <= 0) {
                            continue;
                        }
                        mAreas.add(area);
                    }

                    // Re-applies a pending project id selection against the freshly loaded list.
                    updateCurrentArea();

                    onSuccessCallback(callback, mAreas);

                    final ArrayList<WeakReference<IOTListener>> listeners = mListeners;
                    for (int i = 0; i < listeners.size(); i++) {
                        final IOTListener listener = listeners.get(i).get();
                        if (listener != null) {
                            // Listeners run while mLock is held; Java monitors are reentrant, so
                            // they may call back into this manager on the same thread, while other
                            // threads wait for the lock.
                            listener.onAreaDataChanged(mAreas);
                        }
                    }

                    // 加载完成社区列表拉取房屋列表
                    loadHouses(null);
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                // Any transport failure is reported with ERROR_NETWORK_REQUEST_ERROR, whatever
                // code arrived.
                onErrorCallback(callback, ErrorCode.ERROR_NETWORK_REQUEST_ERROR, "网络请求错误");
            }
        });
    }

    /**
     * Returns the first cached house whose area id equals the given area's, or null; the area must
     * be non-null.
     */
    private House getCurrentHouse(Area area) {
        House currentHouse = null;
        for (House house : mHouses) {
            final Area houseArea = house.getArea();
            if (houseArea != null && houseArea.getId() == area.getId()) {
                currentHouse = house;
                break;
            }
        }
        return currentHouse;
    }

    /**
     * 加载房屋列表
     */
    private void loadHouses(final Callback<List<House>> callback) {
        // SDK未完成初始化
        if (!mInitialized) {
            onErrorCallback(callback, ErrorCode.ERROR_SDK_NOT_INITIALIZED, "SDK未初始化成功");
            return;
        }

        // 用户未登录 无法加载数据
        if (mCurrentUser == null || TextUtils.isEmpty(mCurrentUser.getToken())) {
            onErrorCallback(callback, ErrorCode.ERROR_NOT_LOGGED_IN, "未成功登录");
            return;
        }

        final String token = mCurrentUser.getToken();

        mNetworkRequest.fetchHomeInfo(token, new HttpHelper.Callback2<String>() {

            @Override
            public void onSuccess(String resp) {
                List<House> houses = ResponseParser.parseHouses(resp);

                synchronized (mLock) {
                    mHouses.clear();
                    // Tracks house ids already kept so that repeated ids in the response are added
                    // once.
                    HashSet<Long> set = new HashSet<>();

                    for (House house : houses) {
                        long houseId = house.getId();

                        // For example, houses 10 (area 3), 10 (area 3), 11 (area 9) and 0 with
                        // mAreas holding only area 3 leave one house 10; 0 fails the id check, the
                        // second 10 is in the set, and 11 has no matching area.
                        if (houseId <= 0 || set.contains(houseId)) {
                            continue;
                        }

                        // Houses without an area are skipped, and an id enters the set only when
                        // its area matches.
                        if (house.getArea() != null) {
                            for (Area area : mAreas) {
                                if (house.getArea().getId() == area.getId()) {
                                    set.add(houseId);
                                    mHouses.add(house);
                                    break;
                                }
                            }
                        }
                    }

                    // The callback gets the live list, and both it and the listeners run under
                    // mLock.
                    onSuccessCallback(callback, mHouses);

                    final ArrayList<WeakReference<IOTListener>> listeners = mListeners;
                    for (int i = 0; i < listeners.size(); i++) {
                        final IOTListener listener = listeners.get(i).get();
                        if (listener != null) {
                            listener.onHouseDataChanged(mHouses);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                onErrorCallback(callback, ErrorCode.ERROR_NETWORK_REQUEST_ERROR, "网络请求错误");
            }
        });
    }

    /**
     * 加载门禁设备
     *
     * @param area     社区
     * @param callback 回调
     */
    public void loadAccessDevices(Area area, final Callback<List<Device2>> callback) {
        // SDK未完成初始化
        if (!mInitialized) {
            onErrorCallback(callback, ErrorCode.ERROR_SDK_NOT_INITIALIZED, "SDK未初始化成功");
            return;
        }

        // 用户未登录 无法加载数据
        if (mCurrentUser == null || TextUtils.isEmpty(mCurrentUser.getToken())) {
            onErrorCallback(callback, ErrorCode.ERROR_NOT_LOGGED_IN, "未成功登录");
            return;
        }

        // The area is checked after the login checks and need not be one of mAreas.
        if (area == null) {
            onErrorCallback(callback, ErrorCode.ERROR_AREA_NOT_SELECTED, "未选择社区");
            return;
        }

        final String token = mCurrentUser.getToken();
        final long areaId = area.getId();

        String projectId = area.getProjectId();
        // A null or empty project id is sent as an empty string.
        if (TextUtils.isEmpty(projectId)) {
            projectId = "";
        }

        mNetworkRequest.fetchDoorpadInfo(token, areaId, projectId, new HttpHelper.Callback2<String>() {

            @Override
            public void onSuccess(String resp) {
                // The parsed device list is passed on without any server code check.
                List<Device2> deviceList = ResponseParser.parseDevices(resp);
                onSuccessCallback(callback, deviceList);
            }

            @Override
            public void onError(int code, String errorMsg) {
                onErrorCallback(callback, ErrorCode.ERROR_NETWORK_REQUEST_ERROR, "网络请求错误");
            }

        });
    }

    /**
     * 开门
     *
     * @param device   门禁设备 {@link Device2}
     * @param callback 回调
     */
    public void unlock(final Device2 device, final Callback<Boolean> callback) {
        // The device must be non-null; only its id is used.
        unlock(device.getId(), callback);
    }

    /**
     * 开门
     *
     * @param deviceId 门禁设备ID {@link Device2}
     * @param callback 回调
     */
    public void unlock(final long deviceId, final Callback<Boolean> callback) {
        // SDK未完成初始化
        if (!mInitialized) {
            onErrorCallback(callback, ErrorCode.ERROR_SDK_NOT_INITIALIZED, "SDK未初始化成功");
            return;
        }

        // 用户未登录 无法加载数据
        if (mCurrentUser == null || TextUtils.isEmpty(mCurrentUser.getToken())) {
            onErrorCallback(callback, ErrorCode.ERROR_NOT_LOGGED_IN, "未成功登录");
            return;
        }

        final String token = mCurrentUser.getToken();

        mNetworkRequest.openDoor(token, deviceId, new HttpHelper.Callback2<String>() {

            @Override
            public void onSuccess(String resp) {
                BaseMsg baseMsg = ResponseParser.parseBaseMsg(resp);
                // Success only when the server code is SUCCESS; otherwise the server's code and
                // message are passed to the caller.
                if (baseMsg.getCode() == ErrorCode.SUCCESS) {
                    onSuccessCallback(callback, true);
                } else {
                    onErrorCallback(callback, baseMsg.getCode(), baseMsg.getMessage());
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                onErrorCallback(callback, ErrorCode.ERROR_NETWORK_REQUEST_ERROR, "网络请求错误");
            }

        });
    }

    /**
     * 获取人员列表
     *
     * @return {@link Person}列表
     */
    public List<Person> getPersons() {
        // Returns the live list that loadMyselfPerson and loadRelationalPersons change.
        return mPersons;
    }

    /**
     * 更新人员
     *
     * @param person {@link Person}人员对象
     */
    public void updatePerson(Person person) {
        // Copies the given data into the cached person with the same id; no match leaves the cache
        // unchanged, and nothing is sent to the server.
        synchronized (mLock) {
            for (Person p : mPersons) {
                if (p.getId() == person.getId()) {
                    p.copyFrom(person);
                    break;
                }
            }
        }
    }

    /**
     * 加载自己人员信息
     *
     * @param callback 回调
     */
    public void loadMyselfPerson(final Callback<Person> callback) {
        // SDK未完成初始化
        if (!mInitialized) {
            onErrorCallback(callback, ErrorCode.ERROR_SDK_NOT_INITIALIZED, "SDK未初始化成功");
            return;
        }

        // 用户未登录 无法加载数据
        if (mCurrentUser == null || TextUtils.isEmpty(mCurrentUser.getToken())) {
            onErrorCallback(callback, ErrorCode.ERROR_NOT_LOGGED_IN, "未成功登录");
            return;
        }

        final String token = mCurrentUser.getToken();

        mNetworkRequest.fetchBaseInfo(token, new HttpHelper.Callback2<String>() {

            @Override
            public void onSuccess(String resp) {
                Person person = ResponseParser.parsePerson(resp);

                // A response that parses to null is reported as ERROR_NETWORK_REQUEST_ERROR even
                // though the request itself succeeded.
                if (person != null) {
                    String facePath = person.getFacePath();
                    if (!TextUtils.isEmpty(facePath)) {
                        // The server gives a path relative to the host, so the host is prepended
                        // to make a full address; an empty path is left as is.
                        facePath = ApiClient.getHost() + facePath;
                        person.setFacePath(facePath);
                    }

                    // The myself mark is what lets loadRelationalPersons keep this entry when it
                    // refreshes the members.
                    person.setMyself(true);

                    // 刷新数据列表
                    synchronized (mLock) {
                        // Any cached person with the same id is removed first, so the fresh entry
                        // replaces it and is appended at the end.
                        Iterator<Person> it = mPersons.iterator();
                        while (it.hasNext()) {
                            Person entity = it.next();
                            if (entity.getId() == person.getId()) {
                                it.remove();
                                break;
                            }
                        }

                        mPersons.add(person);
                    }

                    onSuccessCallback(callback, person);
                } else {
                    onErrorCallback(callback, ErrorCode.ERROR_NETWORK_REQUEST_ERROR, "网络请求错误");
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                onErrorCallback(callback, ErrorCode.ERROR_NETWORK_REQUEST_ERROR, "网络请求错误");
            }

        });
    }

    /**
     * 加载成员人员信息
     *
     * @param callback 回调
     */
    public void loadRelationalPersons(final Callback<List<Person>> callback) {
        // SDK未完成初始化
        if (!mInitialized) {
            onErrorCallback(callback, ErrorCode.ERROR_SDK_NOT_INITIALIZED, "SDK未初始化成功");
            return;
        }

        // 用户未登录 无法加载数据
        if (mCurrentUser == null || TextUtils.isEmpty(mCurrentUser.getToken())) {
            onErrorCallback(callback, ErrorCode.ERROR_NOT_LOGGED_IN, "未成功登录");
            return;
        }

        // Members are fetched for the area getCurrentArea returns, which defaults to the first
        // cached area.
        Area area = getCurrentArea();
        if (area == null) {
            onErrorCallback(callback, ErrorCode.ERROR_AREA_NOT_SELECTED, "未选择社区");
            return;
        }

        final String token = mCurrentUser.getToken();
        final long areaId = area.getId();

        String projectId = area.getProjectId();
        if (TextUtils.isEmpty(projectId)) {
            projectId = "";
        }

        mNetworkRequest.fetchRelationMembers(token, areaId, projectId, new HttpHelper.Callback2<String>() {

            @Override
            public void onSuccess(String resp) {
                List<Person> persons = ResponseParser.parsePersons(resp);

                // 刷新数据列表
                synchronized (mLock) {
                    // Every entry not marked as myself is removed, then the new members are
                    // appended after the self entry.
                    Iterator<Person> it = mPersons.iterator();
                    while (it.hasNext()) {
                        Person person = it.next();
                        if (!person.isMyself()) {
                            it.remove();
                        }
                    }

                    for (Person person : persons) {
                        String facePath = person.getFacePath();
                        if (!TextUtils.isEmpty(facePath)) {
                            facePath = ApiClient.getHost() + facePath;
                            person.setFacePath(facePath);
                        }

                        mPersons.add(person);
                    }
                }

                // The callback receives the live merged list, outside the lock, including the self
                // entry if one was loaded.
                onSuccessCallback(callback, mPersons);
            }

            @Override
            public void onError(int code, String errorMsg) {
                onErrorCallback(callback, ErrorCode.ERROR_NETWORK_REQUEST_ERROR, "网络请求错误");
            }

        });
    }

    /**
     * Shared by addFace and updateFace, which differ only in isAdd; the person must be non-null,
     * and a missing file fails before any request is made.
     */
    private void addOrUpdateFace(Person person, File faceFile, boolean isAdd, final Callback<FaceResult> callback) {
        // SDK未完成初始化
        if (!mInitialized) {
            onErrorCallback(callback, ErrorCode.ERROR_SDK_NOT_INITIALIZED, "SDK未初始化成功");
            return;
        }

        // 用户未登录 无法加载数据
        if (mCurrentUser == null || TextUtils.isEmpty(mCurrentUser.getToken())) {
            onErrorCallback(callback, ErrorCode.ERROR_NOT_LOGGED_IN, "未成功登录");
            return;
        }

        if (faceFile == null || !faceFile.exists()) {
            onErrorCallback(callback, ErrorCode.ERROR_FACE_FILE_NOT_EXISTS, "人脸照片文件不存在");
            return;
        }

        final String token = mCurrentUser.getToken();
        final long personId = person.getId();

        mNetworkRequest.uploadFace(token, personId, faceFile, isAdd, new HttpHelper.Callback2<String>() {

            @Override
            public void onSuccess(String resp) {
                BaseMsg baseMsg = ResponseParser.parseFaceResult(resp);

                // On success the parsed message object itself is delivered as the result.
                if (baseMsg.getCode() == ErrorCode.SUCCESS) {
                    onSuccessCallback(callback, baseMsg);
                } else {
                    onErrorCallback(callback, baseMsg.getCode(), baseMsg.getMessage());
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                onErrorCallback(callback, ErrorCode.ERROR_NETWORK_REQUEST_ERROR, "网络请求错误");
            }

        });
    }

    /**
     * 添加人脸
     *
     * @param person      添加人脸的人员信息
     * @param faceFile    人脸照片文件
     * @param callback    回调
     */
    public void addFace(Person person, File faceFile, final Callback<FaceResult> callback) {
        addOrUpdateFace(person, faceFile, true, callback);
    }

    /**
     * 更新人脸
     *
     * @param person      添加人脸的人员信息
     * @param faceFile    人脸照片文件
     * @param callback    回调
     */
    public void updateFace(Person person, File faceFile, final Callback<FaceResult> callback) {
        addOrUpdateFace(person, faceFile, false, callback);
    }


    /**
     * 删除人脸
     *
     * @param person   删除人脸的人员信息
     * @param callback 回调
     */
    public void deleteFace(Person person, final Callback<Boolean> callback) {
        // SDK未完成初始化
        if (!mInitialized) {
            onErrorCallback(callback, ErrorCode.ERROR_SDK_NOT_INITIALIZED, "SDK未初始化成功");
            return;
        }

        // 用户未登录 无法加载数据
        if (mCurrentUser == null || TextUtils.isEmpty(mCurrentUser.getToken())) {
            onErrorCallback(callback, ErrorCode.ERROR_NOT_LOGGED_IN, "未成功登录");
            return;
        }

        final String token = mCurrentUser.getToken();
        final long personId = person.getId();

        // Only the server is asked to delete; the cached Person is not changed here.
        mNetworkRequest.deleteFace(token, personId, new HttpHelper.Callback2<String>() {

            @Override
            public void onSuccess(String resp) {
                BaseMsg baseMsg = ResponseParser.parseBaseMsg(resp);

                if (baseMsg.getCode() == ErrorCode.SUCCESS) {
                    onSuccessCallback(callback, true);
                } else {
                    onErrorCallback(callback, baseMsg.getCode(), baseMsg.getMessage());
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                onErrorCallback(callback, ErrorCode.ERROR_NETWORK_REQUEST_ERROR, "网络请求错误");
            }

        });
    }

    private void initCall() {
        // Stored call parameters are loaded, the fields below are overwritten with fixed values,
        // and the result is saved back, so those stored fields are reset on every init.
        CallParamStore store = new CallParamStore(mContext);
        // 加载通话参数
        CallParam callParam = store.loadCallParam();
        callParam.setLocalPreviewEnabled(true);
        callParam.setVideoResolutionMode(1);
        callParam.setLocalViewRotation(0);
        callParam.setLocalViewFillMode(0);
        callParam.setRemoteViewRotation(0);
        callParam.setRemoteViewFillMode(0);
        callParam.setCameraFront(true);//设置是否打开前置摄像头
        callParam.setVideoEncoderMirror(true);//编码镜像
        // 存储通话参数
        store.saveCallParam(callParam);

        // The call mode is taken from mUserType at this moment, together with the activities shown
        // for incoming and outgoing calls.
        CallManager2.getInstance(mContext)
                .setCallMode(mUserType)
                .setIncomingActivityClass(CallIncomingActivity.class)
                .setOutgoingActivityClass(CallOutgoingActivity.class);
    }

    /**
     * Uses the call id and signature from the login response, not the HTTP token.
     */
    private void loginCall(User user) {
        final String txUserId = user.getTxUserId();
        final String txUserSig = user.getTxUserSig();
        CallManager2.getInstance(mContext)
                .login(txUserId, txUserSig);
    }

    /**
     * 呼叫物业
     *
     * @param callback 主要用于回调错误信息，比如物业离线，不支持物业呼叫等
     */
    public void callProperty(final Callback<Boolean> callback) {
        // SDK未完成初始化
        if (!mInitialized) {
            onErrorCallback(callback, ErrorCode.ERROR_SDK_NOT_INITIALIZED, "SDK未初始化成功");
            return;
        }

        // 用户未登录 无法加载数据
        if (mCurrentUser == null || TextUtils.isEmpty(mCurrentUser.getToken())) {
            onErrorCallback(callback, ErrorCode.ERROR_NOT_LOGGED_IN, "未成功登录");
            return;
        }

        // User type 3 cannot call the property office and gets ERROR_CALL_NOT_SUPPORTED.
        if (mUserType == 3) {
            onErrorCallback(callback, ErrorCode.ERROR_CALL_NOT_SUPPORTED, "不支持呼叫");
            return;
        }

        Area area = getCurrentArea();
        if (area == null) {
            onErrorCallback(callback, ErrorCode.ERROR_AREA_NOT_SELECTED, "未选择社区");
            return;
        }

        // The caller's display name is the full name of the first house in the current area, or
        // empty when there is none, and is set on the call manager before the request.
        House house = getCurrentHouse(area);
        String displayName = "";
        if (house != null) {
            displayName = house.getFullName();
        }

        CallManager2.getInstance(mContext).setDisplayName(displayName);

        final String token = mCurrentUser.getToken();
        final long areaId = area.getId();

        String projectId = area.getProjectId();
        if (TextUtils.isEmpty(projectId)) {
            projectId = "";
        }

        mNetworkRequest.fetchCenterList(token, areaId, projectId, new HttpHelper.Callback2<String>() {

            @Override
            public void onSuccess(String resp) {
                List<User> users = ResponseParser.parseUsers(resp);

                // An empty list means no property manager is available, reported as
                // ERROR_PROPERTY_MANAGER_OFFLINE.
                if (users.size() <= 0) {
                    onErrorCallback(callback, ErrorCode.ERROR_PROPERTY_MANAGER_OFFLINE, "物业管理员离线");
                } else {
                    // The call is started on the main thread with the first returned user; on this
                    // path the callback gets nothing, only errors reach it.
                    mMainHandler.post(() -> {
                        final User user = users.get(0);
                        final String txUserId = user.getTxUserId();

                        String displayName = user.getUserName();
                        if (TextUtils.isEmpty(displayName)) {
                            // With no user name, the user id as text is shown instead.
                            displayName = user.getId() + "";
                        }

                        CallManager2.getInstance(mContext)
                                .invite(txUserId, displayName, 3, 2);
                    });
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                onErrorCallback(callback, ErrorCode.ERROR_NETWORK_REQUEST_ERROR, "网络请求错误");
            }

        });
    }

    /**
     * 初始化离线推送配置
     */
    private void initOfflinePush(OfflinePushParam pushParam) {
        // A null parameter falls back to a default OfflinePushParam; the push channel is set to
        // the app's package name.
        if (pushParam == null) {
            pushParam = new OfflinePushParam();
        }

        PushManager.getInstance().setPushParam(pushParam);
        PushManager.getInstance().setPushChannel(mContext.getPackageName());
    }

    /**
     * 输出SDK的成功回调结果
     */
    private void onSuccessCallback(final Callback callback, final Object object) {
        // Null callbacks are allowed everywhere. Results are delivered on the thread that calls
        // this, not posted to mMainHandler.
        if (callback == null) {
            return;
        }

        // The raw Callback type lets every method pass its own result type through this one
        // helper.
        callback.onSuccess(object);
    }

    /**
     * 输出SDK的错误回调结果
     */
    private void onErrorCallback(final Callback<?> callback, final int errCode, final String errMsg) {
        // Errors follow the same rules as successes: null callbacks are skipped and delivery is on
        // the calling thread.
        if (callback == null) {
            return;
        }

        callback.onError(errCode, errMsg);
    }

    /**
     * 如果有通话，返回通话界面
     */
    public void showCallViewIfNeed() {
        // Delegates to the call manager, which decides whether a call is active to return to.
        CallManager2.getInstance(mContext).returnToCall();
    }

    /**
     * 设置离线推送的token（厂商推送，系统推送）
     * @param token  厂商推送，系统推送token
     */
    public void setPushToken(String token) {
        // A null or empty token is logged and dropped instead of being passed to PushManager.
        if (TextUtils.isEmpty(token)) {
            Logger.error(TAG, "The push token is empty");
            return;
        }

        PushManager.getInstance().setPushToken(token);
    }

    /**
     * 设置极光推送的regId
     * @param regId 用户在极光推送上的唯一标识ID
     */
    public void setJGPushRegId(String regId) {
        // Same rule as setPushToken: a null or empty id is logged and not stored.
        if (TextUtils.isEmpty(regId)) {
            Logger.error(TAG, "The JPush regId is empty");
            return;
        }

        PushManager.getInstance().setJGPushRegId(regId);
    }
}
