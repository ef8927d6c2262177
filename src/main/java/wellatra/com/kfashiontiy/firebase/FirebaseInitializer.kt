/*
 * Starts Firebase for the given activity and then sets up remote config through
 * TFRemoteConfigUtils, in that order; checkPlayServices separately asks Google Play services to
 * make itself available on the device.
 */
package wellatra.com.kfashiontiy.firebase

import android.app.Activity

import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.initialize

import wellatra.com.kfashiontiy.firebase.remoteconfig.TFRemoteConfigUtils

class FirebaseInitializer {

    companion object {
        fun initialize(activity: Activity) {
            Firebase.initialize(activity)
            TFRemoteConfigUtils.init()
        }
        fun checkPlayServices(activity: Activity) {
            val googleApi = GoogleApiAvailability.getInstance()
            googleApi.makeGooglePlayServicesAvailable(activity)
        }
    }

}
