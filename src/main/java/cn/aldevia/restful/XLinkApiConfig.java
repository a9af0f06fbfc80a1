/*
 * Eagerly created singleton holding one mutable server URL, which stays null until setServerUrl is
 * called.
 */
package cn.aldevia.restful;

/**
 * XLink服务器地址配置
 */
public class XLinkApiConfig {
    private static final XLinkApiConfig INSTANCE = new XLinkApiConfig();
    private String mServerUrl;

    public static XLinkApiConfig getInstance() {
        return INSTANCE;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.mServerUrl = serverUrl;
    }
}
