/* Stand-in of the host platform's HttpClientUtils: a plain Apache HTTP client with the given timeouts. */
package kd.bos.util;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

public class HttpClientUtils {
    public static HttpClient wrapperHttpClient(int connectTimeout, int socketTimeout) {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(connectTimeout)
            .setSocketTimeout(socketTimeout).build();
        return HttpClients.custom().setDefaultRequestConfig(config).build();
    }
}
