/*
 * Declares the one GET request that fetches the server configuration.
 */
package com.bridetia.phaseout.networking.services;

import com.bridetia.phaseout.networking.models.ServerConfig;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ConfigService {

    @GET("config")
    Call<ServerConfig> getConfig();
}
