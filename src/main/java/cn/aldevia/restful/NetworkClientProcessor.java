/*
 * XLinkClients calls this after adding its token handling and before adding the logging
 * interceptor.
 */
package cn.aldevia.restful;

import okhttp3.OkHttpClient;

/**
 * 在OkHttpClient创建前对其进行额外的配置
 */
public interface NetworkClientProcessor {
    void processorClient(OkHttpClient.Builder builder);
}
