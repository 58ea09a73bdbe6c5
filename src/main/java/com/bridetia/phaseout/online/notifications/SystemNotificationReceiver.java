/*
 * Handles game push broadcasts by keeping a per-game JSON log of undismissed notifications in a
 * private preferences file and posting one system notification per game that summarises that log.
 * After the parent receiver has handled the broadcast, it requests a fresh copy of the game. It
 * then drops the push if the user has turned push off or if the push is aimed at another player.
 * Each accepted push is appended to the game's log and the whole log is re-rendered: a single
 * entry becomes expanded text, and several become an inbox list whose title comes from the latest
 * move or from the chat senders. Dismissing the notification sends an internal clear broadcast
 * back to this receiver, which erases that game's log so the next push starts fresh.
 */
package com.bridetia.phaseout.online.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.bridetia.phaseout.PhaseApplication;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.online.GameCache;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemNotificationReceiver extends NotificationReceiver {
    public static final String PREFERENCES_NAME = "notificationsPrefs";
    private static final String KEY_TYPE = "type";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SENDER = "sender";
    private static final String KEY_MESSAGE = "message";
    private static final String VAL_TYPE_CHAT = "chat";
    private static final String VAL_TYPE_MOVE = "move";
    private static final String CHANNEL_ID = "com.bridetia.phaseout.GAME_NOTIFICATIONS";
    private static final String ACTION_CLEAR = "com.bridetia.phaseout.CLEAR_NOTIFICATIONS";

    /**
     * Per-instance flag, so it only avoids repeated channel creation within the same receiver
     * object.
     */
    private boolean channelCreated = false;

    @Override public void onReceive(Context context, Intent intent) {

        // Defaults to -1 when the extra is missing, and that value then becomes the preference
        // key.
        long gameId = intent.getLongExtra(NotificationReceiver.EXTRA_GAME_ID, -1);
        if (ACTION_CLEAR.equals(intent.getAction())) {
            // internal clear-notifications intent
            SharedPreferences notifications = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            // Removing the key resets the log, so the next push reads the "[]" default.
            notifications.edit().remove(gameId+"").apply();
            return;
        }
        super.onReceive(context, intent);
        // If the parent aborted the broadcast, nothing is cached, logged or posted.
        if (getAbortBroadcast()) { return; }
        // The game update is requested before the push-preference check, so it happens even with
        // push notifications turned off.
        GameCache.getInstance((PhaseApplication) context.getApplicationContext()).requestGameUpdate(gameId);
        if (!context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE)
                .getBoolean("push", true)) { return; }

        // check that this intent is for current user
        long userId = User.getCurrentUserId(context);

        // move intents include the ID of the next player in the queue
        if (intent.hasExtra(EXTRA_NEXT_PLAYER_ID) && intent.getLongExtra(EXTRA_NEXT_PLAYER_ID, -1) != userId) {
            return; // no matter what the type, if this doesn't include us, ignore the notification
        }
        if (intent.hasExtra(EXTRA_SKIPPED_PLAYER_ID) && intent.getLongExtra(EXTRA_SKIPPED_PLAYER_ID, -1) != userId) {
            return; // ignore skip notifications meant for another player
        }

        // log this notification
        SharedPreferences notifications = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        JSONArray array;
        try {
            // The log is stored as a JSON array string keyed by the game id, and a game with no
            // entry reads as an empty array.
            array = new JSONArray(notifications.getString(gameId+"", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable stored text is replaced by an empty log, dropping the earlier entries.
            array = new JSONArray();
        }
        try {
            addNewNotification(intent, array);
            // Saved only if the append succeeded; on a JSONException the stored log stays as it
            // was but the notification is still posted from the in-memory array.
            notifications.edit().putString(gameId+"", array.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // build the notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // since 8.0 all notifications must be posted in a channel
            createChannel(context);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.push_ic)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);
        // action to open the notification
        Intent openIntent = new Intent(context, PhaseOutGame.class);
        openIntent.setAction(Intent.ACTION_MAIN);
        openIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 is shared by every game and the intent carries no game id, so tapping
        // only launches the main activity.
        PendingIntent open = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(open);
        // action to clear the notification
        Intent clearIntent = new Intent(context, SystemNotificationReceiver.class);
        clearIntent.setAction(ACTION_CLEAR);
        clearIntent.putExtra(EXTRA_GAME_ID, gameId);
        // The request code folds the 64-bit id into an int the same way Long.hashCode does, for
        // example id 5 gives 5. Extras do not make pending intents distinct, so this keeps each
        // game's delete intent separate, and FLAG_UPDATE_CURRENT refreshes its game id extra.
        PendingIntent delete = PendingIntent.getBroadcast(context, (int) (gameId ^ (gameId >>> 32)), clearIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(delete);
        // contents
        applyNotificationsContent(array, builder);
        // send the notification
        NotificationManagerCompat.from(context).notify(gameId+"", 1, builder.build());
    }

    // add a single customized notification to a JSONArray
    private void addNewNotification(Intent intent, JSONArray array) throws JSONException {
        // Any type other than the chat constant, including a missing one, is recorded as a move,
        // and only chat entries store a sender.
        JSONObject notification = new JSONObject();
        notification.put(KEY_TITLE, intent.getStringExtra(EXTRA_TITLE));
        notification.put(KEY_MESSAGE, intent.getStringExtra(EXTRA_MESSAGE));
        if (TYPE_CHAT.equals(intent.getStringExtra(EXTRA_TYPE))) {
            notification.put(KEY_TYPE, VAL_TYPE_CHAT);
            notification.put(KEY_SENDER, intent.getStringExtra(EXTRA_SENDER_NAME));
        } else {
            notification.put(KEY_TYPE, VAL_TYPE_MOVE);
        }
        array.put(notification);
    }

    private void applyNotificationsContent(JSONArray array, NotificationCompat.Builder builder) {
        // set the notification's title, contents, number of notifications for the builder
        final int length = array.length();
        // A single entry is shown as-is with its full message expanded.
        if (length == 1) {
            // if there's only 1 notification, simply expand it
            JSONObject note = array.optJSONObject(0);
            builder.setContentTitle(note.optString(KEY_TITLE));
            builder.setContentText(note.optString(KEY_MESSAGE));
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(note.optString(KEY_MESSAGE)));
        } else {
            // multiple messages received... iterate through all to find some stuff for the title
            int moves = 0;
            Set<String> senders = new HashSet<>();
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            for (int i = 0; i < length; i++) {
                JSONObject note = array.optJSONObject(i);
                if (note != null) {
                    if (VAL_TYPE_CHAT.equals(note.optString(KEY_TYPE))) {
                        senders.add(note.optString(KEY_SENDER));
                    } else {
                        moves++;
                    }
                }
            }
            String title = null;
            CharSequence text = null;
            // The second pass builds one inbox line per entry, so title ends as the latest move's
            // title and text as the last entry's message.
            for (int i = 0; i < length; i++) {
                JSONObject note = array.optJSONObject(i);
                if (note != null) {
                    SpannableStringBuilder b = new SpannableStringBuilder(note.optString(KEY_MESSAGE));
                    if (VAL_TYPE_MOVE.equals(note.optString(KEY_TYPE))) {
                        title = note.optString(KEY_TITLE);
                        b.setSpan(new StyleSpan(Typeface.ITALIC), 0, b.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        b.setSpan(new ForegroundColorSpan(Color.BLACK), 0, b.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // toString drops the italic and colour spans, so the collapsed text of a
                        // move is plain while its inbox line stays styled.
                        text = b.toString();
                    } else {
                        // The sender prefix is added only when it is needed to tell entries apart;
                        // with one sender and no moves, the title names that sender instead.
                        if (senders.size() > 1 || moves > 0) {
                            String name = note.optString(KEY_SENDER);
                            name += ": ";
                            b.insert(0, name);
                            b.setSpan(new ForegroundColorSpan(Color.BLACK), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        text = b;
                    }
                    style.addLine(b);
                }
            }
            // With no moves, the title lists the senders in HashSet order, not arrival order: {A}
            // gives "A:", {A,B} gives "A & B", and {A,B,C} gives "A, B, & C". For three senders,
            // the comma and space come before each name after the first, and "& " is added only at
            // the last position.
            if (title == null) {
                int numSenders = senders.size();
                StringBuilder sb = new StringBuilder();
                int pos = 0;
                for (String name: senders) {
                    if (pos > 0) {
                        if (numSenders != 2) {
                            sb.append(',');
                        }
                        sb.append(' ');
                        if (pos == numSenders - 1) {
                            sb.append("& ");
                        }
                    }
                    sb.append(name);
                    pos++;
                }
                if (numSenders == 1) {
                    sb.append(':');
                }
                title = sb.toString();
            }
            // The count shown is the total number of logged entries, counting both chats and
            // moves.
            builder.setNumber(length);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setStyle(style);
        }
    }

    @android.support.annotation.RequiresApi(Build.VERSION_CODES.O)
    private void createChannel(Context context) {
        if (channelCreated) { return; }
        String name = context.getString(R.string.push_channel_name);
        String description = context.getString(R.string.push_channel_description);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(description);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
            // The flag is set only when the manager was obtained, so a null manager lets the next
            // push try again.
            channelCreated = true;
        }
    }



}
