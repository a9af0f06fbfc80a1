/*
 * Holds the process-wide authentication state in one instance that the first init call creates:
 * tokens, corp, member and user ids, role type and token lifetime. getInstance throws until init
 * has run. updateAuthInfo merges a key-value account map into the fields and derives the absolute
 * expiry time. createAccountInfo builds a map with the same seven keys for the token-refresh
 * listener. onReauthorization and onTokenRefreshed pass events on to the optional listeners given
 * to init.
 */
package cn.aldevia.restful;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 *     鉴权相关数据仓库，当在外部更新部分数据时，可以统一在这里更新
 * </p>
 *
 */
public class XLinkDataRepo implements XLinkAuthProvider{
    /**
     * Guards init so that only the first call builds sInstance; getInstance reads this flag to
     * decide whether to throw.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    private static final long FAULT_TOLERANCE_FACTOR = 60 * 1000;//一分钟的容错时间

    private String mAccessToken;
    private String mRefreshToken;
    private String mCorpId;
    private String mMemberId;
    private String mUserId;
    private final String mH5BaseUrl;
    private XLinkReauthorizeListener mReauthorizeListener;
    private XLinkUserInfoListener mTokenRefreshListener;
    private int mRoleType;
    /**
     * Token lifetime in seconds, since calculateExpireInTime multiplies it by 1000 to get
     * milliseconds.
     */
    private int mExpireIn;
    /**
     * Absolute expiry in epoch milliseconds, set one minute before the token really expires. It
     * stays 0 until updateAuthInfo receives expire_in, because setExpireIn alone does not
     * recompute it.
     */
    private long mExpireInTime;

    private static XLinkDataRepo sInstance;

    private XLinkDataRepo(Context context, String H5BaseUrl, XLinkReauthorizeListener listener){
        this(context, H5BaseUrl, listener, null);
    }

    private XLinkDataRepo(Context context, String h5BaseUrl, XLinkReauthorizeListener listener, XLinkUserInfoListener tokenRefreshListener){
        this.mH5BaseUrl = h5BaseUrl;
        this.mReauthorizeListener = listener;
        this.mTokenRefreshListener = tokenRefreshListener;
    }

    public static void init(Context context, String H5BaseUrl, XLinkReauthorizeListener listener){
        init(context, H5BaseUrl, listener, null);
    }

    /**
     * compareAndSet makes this run once: any later call is ignored, even one with different
     * listeners or a different URL, and the first instance stays.
     */
    public static void init(Context context, String h5BaseUrl, XLinkReauthorizeListener listener, XLinkUserInfoListener tokenRefreshListener){
        if (initialized.compareAndSet(false, true)) {
            sInstance = new XLinkDataRepo(context, h5BaseUrl, listener, tokenRefreshListener);
        }
    }

    public static XLinkDataRepo getInstance(){
        if (!initialized.get()){
            throw new IllegalStateException("XLinkDataRepo has not initialize yet, call init first.");
        }
        return sInstance;
    }

    @Override
    public String getAccessToken() {
        return mAccessToken;
    }

    @Override
    public String getRefreshToken() {
        return mRefreshToken;
    }

    @Override
    public void setAccessToken(String mAccessToken) {
        this.mAccessToken = mAccessToken;
    }

    @Override
    public void setRefreshToken(String mRefreshToken) {
        this.mRefreshToken = mRefreshToken;
    }

    @Override
    public String getCorpId() {
        return mCorpId;
    }

    @Override
    public String getMemberId() {
        return mMemberId;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    @Override
    public void setCorpId(String mCorpId) {
        this.mCorpId = mCorpId;
    }

    @Override
    public void setMemberId(String mMemberId) {
        this.mMemberId = mMemberId;
    }

    public int getRoleType() {
        return mRoleType;
    }

    public void setRoleType(int mRoleType) {
        this.mRoleType = mRoleType;
    }

    public int getExpireIn() {
        return mExpireIn;
    }

    @Override
    public void setExpireIn(Object expireIn) {
        this.mExpireIn = transformExpireIn(expireIn);
    }

    /**
     * Converts a loosely typed lifetime into whole seconds. Double 3600.9 gives 3600, Integer 7200
     * stays 7200, and String "7200.0" parses to 7200. Null, any other type, or a string that fails
     * to parse yields 0, after the exception's stack trace is printed.
     */
    private int transformExpireIn(Object expireIn){
        int result = 0;
        try{
            if (expireIn instanceof Double){
                result = ((Double) expireIn).intValue();
            }else if (expireIn instanceof Integer){
                result = (int)expireIn;
            }else if (expireIn instanceof String){
                result = Double.valueOf((String)expireIn).intValue();
            }
        }catch (NumberFormatException nfe){
            nfe.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 算出mExpireInTime的时间，即token过期的绝对时间
     */
    private void calculateExpireInTime(){
        int expireIn = mExpireIn;
        // Example: with expireIn 7200 this gives now + 7,200,000 - 60,000 ms, so the token counts
        // as expired after 7,140 seconds. The 1000L keeps the product in long arithmetic, so large
        // lifetimes cannot overflow int.
        mExpireInTime = System.currentTimeMillis() + expireIn * 1000L - FAULT_TOLERANCE_FACTOR;
    }

    public long getExpireInTime() {
        return mExpireInTime;
    }

    public String getH5BaseUrl() {
        return mH5BaseUrl;
    }

    /**
     * Overwrites only the fields whose keys are present. A present key with a null value clears
     * its field, and a non-String value under a string key throws ClassCastException at the cast.
     */
    public void updateAuthInfo(Map<String, Object> account){
        if (account.containsKey("access_token")){
            this.mAccessToken = (String) account.get("access_token");
        }
        if (account.containsKey("refresh_token")){
            this.mRefreshToken = (String) account.get("refresh_token");
        }
        if (account.containsKey("member_id")){
            this.mMemberId = (String) account.get("member_id");
        }
        if (account.containsKey("corp_id")){
            this.mCorpId = (String) account.get("corp_id");
        }
        if (account.containsKey("user_id")){
            this.mUserId = (String) account.get("user_id");
        }
        // role_type accepts an Integer or a numeric String. Any other type, or a string that fails
        // to parse, leaves the previous role unchanged.
        if (account.containsKey("role_type")){
            Object roleTypeObj = account.get("role_type");
            if (roleTypeObj instanceof Integer){
                this.mRoleType = (Integer)roleTypeObj;
            }else if (roleTypeObj instanceof String){
                try{
                    this.mRoleType = Integer.parseInt((String)roleTypeObj);
                }catch (NumberFormatException nfe){
                }
            }
        }
        // expire_in is first read here as an Integer or a numeric String, then passed through
        // setExpireIn below, which also accepts Double. So a Double 7200.0 ends as 7200, while a
        // string that fails to parse ends as 0 rather than the old value.
        if (account.containsKey("expire_in")){
            Object expireInObj = account.get("expire_in");
            if (expireInObj instanceof Integer){
                this.mExpireIn = (Integer)expireInObj;
            }else if (expireInObj instanceof String){
                try{
                    this.mExpireIn = Integer.parseInt((String)expireInObj);
                }catch (NumberFormatException nfe){
                }
            }
        }
        if (account.containsKey("expire_in")){
            this.setExpireIn(account.get("expire_in"));
            // The expiry time is recomputed only here, from the current clock, so the lifetime
            // counts from the moment this map is applied.
            this.calculateExpireInTime();
        }
    }

    /**
     * Resets only the two tokens and the three ids; role type, lifetime and expiry time keep their
     * values.
     */
    public void clear(){
        this.mAccessToken = null;
        this.mRefreshToken = null;
        this.mCorpId = null;
        this.mMemberId = null;
        this.mUserId = null;
    }

    @Override
    public void onReauthorization() {
        if (this.mReauthorizeListener != null) {
            this.mReauthorizeListener.onReauthorize();
        }
    }

    /**
     * Gives the listener a new map built from the current fields, with the same keys that
     * updateAuthInfo reads, so the receiver can pass it straight back in.
     */
    @Override
    public void onTokenRefreshed() {
        if (this.mTokenRefreshListener != null){
            Map<String, Object> authInfo = createAccountInfo();
            this.mTokenRefreshListener.onUserInfoChanged(authInfo);
        }
    }

    private Map<String,Object> createAccountInfo(){
        Map<String, Object> authInfo = new HashMap<>();
        authInfo.put("access_token", this.getAccessToken());
        authInfo.put("refresh_token", this.getRefreshToken());
        authInfo.put("member_id", this.getMemberId());
        authInfo.put("corp_id", this.getCorpId());
        authInfo.put("role_type", this.getRoleType());
        authInfo.put("expire_in", this.getExpireIn());
        authInfo.put("user_id", this.getUserId());
        return authInfo;
    }
}
