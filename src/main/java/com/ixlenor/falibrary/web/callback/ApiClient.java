/*
 * Hands out Retrofit service proxies for chat, orders, products, stands, users, cart and other
 * calls, all built on the one shared Retrofit from RetrofitClient. Each getter calls create again,
 * so it returns a new proxy every time. The class also reports failed requests as an analytics
 * event with app, network, time zone and OS details, and turns raw response bodies into strings.
 */
package com.ixlenor.falibrary.web.callback;

import android.content.Context;

import com.ixlenor.falibrary.analysis.TEventOther;
import com.ixlenor.falibrary.utils.AppUtils;
import com.ixlenor.falibrary.utils.DeviceUtils;
import com.ixlenor.falibrary.utils.NetworkUtils;
import com.ixlenor.falibrary.web.cart.CartApi;
import com.ixlenor.falibrary.web.chat.ChatApi;
import com.ixlenor.falibrary.web.order.OrderApi;
import com.ixlenor.falibrary.web.activity.OthersApi;
import com.ixlenor.falibrary.web.parser.ProductApi;
import com.ixlenor.falibrary.web.stand.StandApi;
import com.ixlenor.falibrary.web.parse.UserApi;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

public class ApiClient {

	public final int clientCode = 1313;

	private Retrofit getRetrofit() {
        return RetrofitClient.getRetrofit();
    }

    public ApiClient() {
    }

    public ChatApi getChatApi() {
        return getRetrofit().create(ChatApi.class);
    }

    public OrderApi getService() {
        return getRetrofit().create(OrderApi.class);
    }

    public OthersApi getOtherService() {
        return getRetrofit().create(OthersApi.class);
    }

    public ProductApi getProductService() {
        return getRetrofit().create(ProductApi.class);
    }

    public StandApi getStandApi() {
        return getRetrofit().create(StandApi.class);
    }

    public UserApi getServiceI() {
        return getRetrofit().create(UserApi.class);
    }

    public CartApi getCartApi() {
        return getRetrofit().create(CartApi.class);
    }

	/**
	 * The four values are gathered at call time, so the event describes the state when the error
	 * is reported.
	 */
	public void reportRequestError(Context ctx) {
		TEventOther.request_errer
				.addParam("currentAppVersion", AppUtils.getAppVersion(ctx))
				.addParam("currentNetStatus", NetworkUtils.getNetworkType(ctx))
				.addParam("currentTimeZoneName", DeviceUtils.getTimeZoneId())
				.addParam("currentOSVersion", DeviceUtils.getOsVersion())
				.commit(ctx);
	}

	public String readBody(ResponseBody body) {
		String response = "{}";
		try {
			// string() reads the whole body and closes it, so a body can be read only once; on
			// IOException the result stays "{}", an empty JSON object that still parses.
			response = body.string();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	public String convertBodyToString(ResponseBody body) {
		return readBody(body);
	}

}
