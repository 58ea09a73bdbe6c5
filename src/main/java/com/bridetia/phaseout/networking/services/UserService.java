package com.bridetia.phaseout.networking.services;

import com.bridetia.phaseout.networking.models.User;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * The lookups answer 404 when no account matches.
 */
public interface UserService {

    /**
     * Answered by AuthenticationInterceptor from the cached user when there is one.
     */
    @GET("users/me")
    Call<User> me();

    @GET("users/me")
    @Headers("Cache-Control: no-cache")
    Call<User> meNoCache();

    @GET("users/byUserName")
    Call<User> getByUserName(@Query("userName") String userName);

    @GET("users/byEmail")
    Call<User> getByEmail(@Query("email") String email);

    @GET("users/byFacebook")
    Call<User> getByFacebook(@Query("facebookId") String facebookId);

    @GET("users/byTwitter")
    Call<User> getByTwitter(@Query("twitterId") String twitterId);
}
