/*
 * Passes the refreshed Firebase token to the installation manager whenever Firebase reports that
 * the token has changed.
 */
package com.bridetia.phaseout.services;

import com.bridetia.phaseout.PhaseApplication;
import com.bridetia.phaseout.networking.InstallationManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class PhaseOutFcmIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String newFcmId = FirebaseInstanceId.getInstance().getToken();
        // The application context is cast to PhaseApplication, the type that getInstance takes.
        InstallationManager.getInstance((PhaseApplication)getApplicationContext()).updatePushToken(newFcmId);
    }
}
