/*
 * Retrofit interface for a game's chat. POST chat sends a ChatRequest of text and game id and
 * answers with a ChatMessage, while GET chat/{gameId} returns the messages wrapped in
 * ChatThreadResponse.
 */
package com.bridetia.phaseout.networking.services;

import com.bridetia.phaseout.networking.models.ChatMessage;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ChatService {

    @POST("chat")
    Call<ChatMessage> sendMessage(@Body ChatRequest request);

    /**
     * gameId fills the path segment, e.g. 42 requests chat/42.
     */
    @GET("chat/{gameId}")
    Call<ChatThreadResponse> getMessages(@Path("gameId") long gameId);

    /**
     * Gson serializes these two private fields as the request body's text and gameId.
     */
    class ChatRequest {
        private String text;
        private long gameId;

        public ChatRequest(String text, long gameId) {
            this.text = text;
            this.gameId = gameId;
        }
    }

    class ChatThreadResponse {
        /**
         * Newest first.
         */
        private List<ChatMessage> messages;

        public List<ChatMessage> getMessages() {
            return messages;
        }
    }
}
