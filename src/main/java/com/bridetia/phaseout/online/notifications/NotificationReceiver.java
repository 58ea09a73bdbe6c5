package com.bridetia.phaseout.online.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bridetia.phaseout.networking.models.User;

public abstract class NotificationReceiver extends BroadcastReceiver {
    // common keys and values
    public static final String EXTRA_RECIPIENT_ID = "recipientId";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SENDER_NAME = "senderName";
    public static final String EXTRA_NEXT_PLAYER_ID = "nextPlayerId";
    public static final String EXTRA_SKIPPED_PLAYER_ID = "skippedPlayerId";
    public static final String EXTRA_LAST_PLAYER_ID = "lastPlayerId";
    public static final String TYPE_CHAT = "chat";
    public static final String EXTRA_GAME_ID = "gameId";

    @Override public void onReceive(Context context, Intent intent) {
        long id;
        try {
            id = intent.getLongExtra(EXTRA_RECIPIENT_ID, -1);
        } catch (NumberFormatException e) {
            id = -1;
            e.printStackTrace();
        }
        if (id == -1 || id != User.getCurrentUserId(context)) {
            // not meant for the current user; drop the intent
            abortBroadcast();
        }
        if (TYPE_CHAT.equals(intent.getStringExtra(EXTRA_TYPE))) {
            // flag that the game has unread messages
            long gameId = intent.getLongExtra(EXTRA_GAME_ID, -1);
            SharedPreferences prefs = context.getSharedPreferences(gameId+"", Context.MODE_PRIVATE);
            prefs.edit().putBoolean("newMessages", true).apply();
        }
    }
}
