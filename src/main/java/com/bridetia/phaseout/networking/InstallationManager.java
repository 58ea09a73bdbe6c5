/*
 * Keeps this device's installation record (server id, signed-in user id, push token and app
 * version) in a private preferences file and sends changes to the server through a Retrofit
 * service. Each update writes the change locally, sets a dirty flag and queues a save. Only a
 * successful reply, whose body is then stored as the new record, clears the flag. syncInstallation
 * resends while the flag is still set and also marks the record dirty when the app version has
 * changed, so a save that failed earlier is retried on the next sync.
 */
package com.bridetia.phaseout.networking;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bridetia.phaseout.PhaseApplication;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.Installation;
import com.bridetia.phaseout.networking.services.InstallationService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InstallationManager {

    private static final String PREFERENCES_NAME = "installation";
    private static final String INSTALLATION_ID_KEY = "id";
    private static final String USER_ID_KEY = "userId";
    private static final String PUSH_TOKEN_KEY = "pushToken";
    private static final String APP_VERSION_KEY = "appVersion";
    private static final String DIRTY_KEY = "dirty";

    private static final String VERSION_FORMAT = "%s (%s)";

    /**
     * One shared instance per process, created by the first getInstance call from either overload;
     * later calls ignore their argument.
     */
    private static InstallationManager instance;

    private SharedPreferences installationPrefs;
    private InstallationService installationService;
    private String appVersion;

    public static InstallationManager getInstance(PhaseOutGame game) {
        if (instance == null) {
            // The game's application context must be the PhaseApplication, or this cast throws.
            instance = new InstallationManager((PhaseApplication) game.getApplicationContext());
        }
        return instance;
    }

    public static InstallationManager getInstance(PhaseApplication context) {
        if (instance == null) {
            instance = new InstallationManager(context);
        }
        return instance;
    }

    private InstallationManager(PhaseApplication context) {
        installationPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        installationService = context.getRetrofit().create(InstallationService.class);

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Formats versionName followed by versionCode in parentheses, for example "2.1 (21)".
            // If the package lookup fails, appVersion stays null.
            appVersion = String.format(VERSION_FORMAT, packageInfo.versionName, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public Installation getInstallation() {
        // Rebuilt from preferences on every call. A missing id reads as −1, a missing user id as 0
        // and a missing push token as null, while the app version always comes from the running
        // app rather than from storage.
        Installation installation = new Installation(installationPrefs.getLong(INSTALLATION_ID_KEY, -1));
        installation.setUserId(installationPrefs.getLong(USER_ID_KEY, 0));
        installation.setPushToken(installationPrefs.getString(PUSH_TOKEN_KEY, null));
        installation.setAppVersion(appVersion);
        return installation;
    }

    private void persistInstallation(Installation installation) {
        SharedPreferences.Editor editor = installationPrefs.edit();

        // A null id or user id removes its key instead of storing a value, so a user id cleared by
        // updateUserId(null) later reads back as 0.
        if (installation.getId() == null) {
            editor.remove(INSTALLATION_ID_KEY);
        } else {
            editor.putLong(INSTALLATION_ID_KEY, installation.getId());
        }

        if (installation.getUserId() == null) {
            editor.remove(USER_ID_KEY);
        } else {
            editor.putLong(USER_ID_KEY, installation.getUserId());
        }

        editor.putString(PUSH_TOKEN_KEY, installation.getPushToken());
        editor.putString(APP_VERSION_KEY, installation.getAppVersion());

        editor.apply();
    }

    public void updateUserId(final Long userId) {
        Installation installation = getInstallation();
        installation.setUserId(userId);
        persistInstallation(installation);
        // Marked dirty before the request so that, if the save fails or the app stops first,
        // syncInstallation sends it again.
        installationPrefs.edit().putBoolean(DIRTY_KEY, true).apply();

        installationService.saveInstallation(installation).enqueue(new Callback<Installation>() {
            @Override
            public void onResponse(Call<Installation> call, Response<Installation> response) {
                if (response.isSuccessful()) {
                    // The server's copy replaces the local one, which is how an id assigned by the
                    // server gets stored.
                    persistInstallation(response.body());
                    installationPrefs.edit().putBoolean(DIRTY_KEY, false).apply();
                }
            }

            @Override
            public void onFailure(Call<Installation> call, Throwable t) {
                // A failed save leaves the dirty flag set for the next sync.
                t.printStackTrace();
            }
        });
    }

    public void updatePushToken(final String token) {
        Installation installation = getInstallation();
        // Same flow as updateUserId, changing only the push token.
        installation.setPushToken(token);
        persistInstallation(installation);
        installationPrefs.edit().putBoolean(DIRTY_KEY, true).apply();

        installationService.saveInstallation(installation).enqueue(new Callback<Installation>() {
            @Override
            public void onResponse(Call<Installation> call, Response<Installation> response) {
                if (response.isSuccessful()) {
                    persistInstallation(response.body());
                    installationPrefs.edit().putBoolean(DIRTY_KEY, false).apply();
                }
            }

            @Override
            public void onFailure(Call<Installation> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public void syncInstallation() {
        Installation installation = getInstallation();

        // Compares against the version last written to preferences; a first run or an upgrade
        // stores the new version and marks the record dirty.
        if (!appVersion.equals(installationPrefs.getString(APP_VERSION_KEY, null))) {
            installation.setAppVersion(appVersion);
            persistInstallation(installation);
            installationPrefs.edit().putBoolean(DIRTY_KEY, true).apply();
        }

        // Sends only while an earlier change has not been confirmed by a successful response.
        if (installationPrefs.getBoolean(DIRTY_KEY, false)) {
            installationService.saveInstallation(installation).enqueue(new Callback<Installation>() {
                @Override
                public void onResponse(Call<Installation> call, Response<Installation> response) {
                    if (response.isSuccessful()) {
                        persistInstallation(response.body());
                        installationPrefs.edit().putBoolean(DIRTY_KEY, false).apply();
                    }
                }

                @Override
                public void onFailure(Call<Installation> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }
}
