package com.ixlenor.falibrary.web.callback;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RetrofitClient {

    private static Retrofit retrofit;
    private static OkHttpClient httpClient;


    /**
     * The first call fixes the client; later calls return it and ignore timeout.
     */
    private static OkHttpClient createHttpClient(int timeout) {
        if (httpClient != null)
            return httpClient;
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                .e(10, TimeUnit.SECONDS)
                .j(10, TimeUnit.SECONDS)
                .h(timeout, TimeUnit.SECONDS);

        httpClient = httpBuilder.b();
        return httpClient;
    }

    /**
     * Built on the first call and reused afterwards, so every caller shares one base URL and one
     * HTTP client.
     */
    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl("https://api.store.example/wholeSaleApi/mobile/")
                    .client(createHttpClient(30))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.d())
            ;
            retrofit = builder.d();
        }
        return retrofit;
    }

}
