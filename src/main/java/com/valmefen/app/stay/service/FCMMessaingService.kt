package com.valmefen.app.stay.service

import android.util.Log

import com.appboy.AppboyFirebaseMessagingService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.valmefen.app.stay.appboy.BrazeManager
import com.valmefen.app.stay.consts.FCMConst

class FCMMessaingService: FirebaseMessagingService () {
    companion object {
        private val TAG = FCMMessaingService::class.java.name
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.e(TAG, "FCM onMessageReceived remoteMessage = $remoteMessage")
        // Braze inspects every message first. Messages it does not handle get no further
        // processing here; one it shows raises the app's badge count, which IntroActivity lowers
        // when the notification opens the app.
        if(AppboyFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage)) {
            FCMConst.setNotificationCount(this, FCMConst.getNotificationCount(this) + 1)
        }

    }

    override fun onNewToken(token : String) {
        super.onNewToken(token)
        Log.e(TAG, "FCM onNewToken = $token")
        // Each refreshed token is registered with Braze so pushes reach the current token.
        BrazeManager.registerAppboyPushMessages(this, token)
    }
}
