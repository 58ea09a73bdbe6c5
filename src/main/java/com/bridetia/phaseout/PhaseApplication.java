/*
 * Android Application that initialises the Twitter SDK at startup, creates the authentication
 * interceptor and forms the API URL from the base_url resource plus "/api/". getRetrofit builds
 * one Retrofit client on first use and caches it. setApiUrl changes the URL and clears that cache,
 * unless the use_static_url resource is set.
 */
package com.bridetia.phaseout;

import android.app.Application;

import com.bridetia.phaseout.networking.AuthenticationInterceptor;
import com.bridetia.phaseout.networking.GameActivityInterceptor;
import com.bridetia.phaseout.networking.SimpleConverterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.twitter.sdk.android.core.Twitter;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PhaseApplication extends Application {
    private AuthenticationInterceptor authInterceptor;
    private Retrofit retrofit;
    private String apiUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        Twitter.initialize(this);

        authInterceptor = new AuthenticationInterceptor(this);

        apiUrl = getString(R.string.base_url) + "/api/";
    }

    public Retrofit getRetrofit() {
        // The client uses 10-second connect and write timeouts and a 30-second read timeout, and
        // runs both interceptors on every request.
        if (retrofit == null) {
            // Customize the request
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(authInterceptor)
                    .addInterceptor(new GameActivityInterceptor(this))
                    .build();

            Gson gson = new GsonBuilder().setDateFormat(getString(R.string.gson_date_format))
                    .create();

            retrofit = new Retrofit.Builder()
                    .baseUrl(apiUrl)
                    .client(client)
                    .addConverterFactory(SimpleConverterFactory.create(gson))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofit;
    }

    public void setApiUrl(String baseUrl) {
        if (getResources().getBoolean(R.bool.use_static_url)) {
            return;
        }
        apiUrl = baseUrl + "/api/";
        // Clearing the cache makes the next getRetrofit rebuild with the new URL; a Retrofit
        // instance fetched earlier keeps the old one.
        retrofit = null;
    }
}
