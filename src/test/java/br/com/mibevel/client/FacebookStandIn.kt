/*
 * Robolectric shadows replace Facebook's LoginManager and GraphRequest so that a Facebook login
 * and its profile query finish at once, inside the test. The login shadow keeps the callback
 * registered on it and answers a login request by calling that callback's onSuccess with an access
 * token for userId. The Graph shadow passes its own request's callback a response built from
 * profile. Both shadows read the shared userId and profile, so a test sets them before the app
 * starts a Facebook login.
 */
package br.com.mibevel.client

import android.app.Activity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphRequestAsyncTask
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * Stand-ins for Facebook's answers, which can't be had here (a test needs
 * instrumentedPackages = ["com.facebook"]): its login says yes for [FacebookStandIn.userId], and
 * its Graph API answers the profile [FacebookStandIn.profile].
 */
object FacebookStandIn {
    var userId = ""
    var profile = ""

    @Implements(LoginManager::class)
    class Login {
        /**
         * Set by registerCallback; logInWithReadPermissions needs it set first, or its !! throws.
         */
        private var callback: FacebookCallback<LoginResult>? = null

        @Implementation
        fun registerCallback(manager: CallbackManager, callback: FacebookCallback<LoginResult>) {
            this.callback = callback
        }

        @Implementation
        fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
            // Every permission asked for comes back as granted, and none as declined.
            val token = AccessToken("fb-token", FacebookSdk.getApplicationId(), userId, permissions, null, null, null, null, null, null)
            callback!!.onSuccess(LoginResult(token, permissions.toSet(), emptySet()))
        }
    }

    @Implements(GraphRequest::class)
    class Graph {
        @RealObject
        private lateinit var request: GraphRequest

        @Implementation
        fun executeAsync(): GraphRequestAsyncTask? {
            // The callback runs synchronously on the calling thread, and profile must parse as a
            // JSON object or the JSONObject constructor throws.
            request.callback.onCompleted(GraphResponse(request, null, profile, JSONObject(profile)))
            // Callers get null rather than a task, because the work is already done.
            return null
        }
    }
}
