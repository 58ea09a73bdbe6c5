package com.bridetia.phaseout.networking.services;

import com.bridetia.phaseout.networking.models.Installation;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface InstallationService {

    /**
     * Creates the record when its id is not positive; the answer is the stored record.
     */
    @POST("installations")
    Call<Installation> saveInstallation(@Body Installation installation);
}
