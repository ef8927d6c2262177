/*
 * Builds and caches one OkHttp client and one Retrofit instance for the whole process, and
 * ApiClient creates every service proxy from that instance. Requests get 10-second connect and
 * write timeouts and a read timeout taken from the first createHttpClient call. Results come back
 * as RxJava Observables. An interceptor can redirect the listed API hosts to another server on
 * each request.
 */
package com.ixlenor.falibrary.web.callback;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

// Setting: system property fawholesale.api.url (e.g. http://127.0.0.1:8080) sends the three API hosts to that server.
public class RetrofitClient {

    private static final List<String> API_HOSTS = Arrays.asList("api.shop.example", "api.store.example", "app.shop.example");

    private static Retrofit retrofit;
    private static OkHttpClient httpClient;


    private static OkHttpClient createHttpClient(int timeout) {
        // Once built, the client is reused, so a later timeout argument has no effect.
        if (httpClient != null)
            return httpClient;
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String apiUrl = System.getProperty("fawholesale.api.url");
                    // The property is read on every request, so setting or clearing it takes
                    // effect without rebuilding the client; requests to other hosts pass through
                    // unchanged.
                    if (apiUrl == null || apiUrl.isEmpty() || !API_HOSTS.contains(request.url().host()))
                        return chain.proceed(request);
                    HttpUrl target = HttpUrl.get(apiUrl);
                    // Only scheme, host and port are replaced, and path, query and method are
                    // kept; for example, if the property names http and port 8080, an https
                    // request to a listed host on port 443 becomes an http request to the
                    // property's host on port 8080.
                    HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                });

        httpClient = httpBuilder.build();
        return httpClient;
    }

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            // No converter factory is added, so the services declare raw ResponseBody results and
            // String form fields.
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl("https://api.store.example/wholeSaleApi/mobile/")
                    .client(createHttpClient(30))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            ;
            retrofit = builder.build();
        }
        return retrofit;
    }

}
