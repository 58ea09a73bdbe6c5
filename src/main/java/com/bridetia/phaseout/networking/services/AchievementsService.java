/*
 * Retrofit interface for the achievements endpoint: GET fetches the stored Achievements and POST
 * sends them, both answering with Achievements.
 */
package com.bridetia.phaseout.networking.services;

import com.bridetia.phaseout.networking.models.Achievements;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AchievementsService {

    /**
     * 404 while the server has none stored for the user.
     */
    @GET("achievements")
    Call<Achievements> getAchievements();

    @POST("achievements")
    Call<Achievements> saveAchievements(@Body Achievements achievements);
}
