/*
 * Loads Firebase Remote Config and turns it into a TiyRemoteConfig: init sets the fetch interval,
 * fetchConfig fetches and activates values, then buildConfig reads each key, stores the result in
 * the remote config cache and hands it to the caller. checkServiceStatus uses that path to show a
 * dialog when the service is marked unusable.
 */
package wellatra.com.kfashiontiy.firebase.remoteconfig

import android.app.Activity
import androidx.fragment.app.Fragment
import app.json.getBoolean
import app.json.getLong
import app.json.getString
import app.session.ServiceLocator
import com.ixlenor.falibrary.entry.firebase.TiyRemoteConfig
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.JsonParser
import wellatra.com.kfashiontiy.extra.createFragmentDialog

class TFRemoteConfigUtils {

    companion object {
        /**
         * 获取Firebase后台数据
         */
        fun fetchConfig(activity: Activity, after: (Boolean, TiyRemoteConfig?) -> Unit) {
            val remoteConfig = Firebase.remoteConfig
            try {
                // Registering with the activity ties the listener to its lifecycle, so if the
                // activity stops before the task finishes, after may never be called.
                remoteConfig.fetchAndActivate().addOnCompleteListener(activity, FetchCompleteListener(remoteConfig, after))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private class FetchCompleteListener(
            private val remoteConfig: FirebaseRemoteConfig,
            private val after: (Boolean, TiyRemoteConfig?) -> Unit,
        ) : OnCompleteListener<Boolean> {
            override fun onComplete(task: Task<Boolean>) {
                if (task.isSuccessful) {
                    buildConfig(remoteConfig, after)
                } else {
                    // On a failed fetch the callback gets false and no config, and the cache is
                    // left unchanged.
                    after.invoke(false,null)
                }
            }
        }

        private fun buildConfig(
            remoteConfig: FirebaseRemoteConfig,
            after: (Boolean, TiyRemoteConfig?) -> Unit,
        ) {
            val config = TiyRemoteConfig()

            val isServiceUsable = remoteConfig.getLong("isServiceUsable")
            // Remote Config returns 0 for a missing long key, so only a present non-zero value
            // marks the service down: 0 gives isServicing true, 1 gives false.
            config.isServicing = (isServiceUsable == 0L)

            // 服务器出故障的提示信息
            val unServiceNotice = remoteConfig.getString("serverUnableMsg")
            config.unServiceNotice = unServiceNotice

            // 消息推送
            val pushSchedule = TiyRemoteConfig.PushSchedule()
            val msgPush = remoteConfig.getString("msgPush")
            // An empty string, as returned for a missing key, leaves pushSchedule at its defaults;
            // a non-empty value must be a JSON object, since asJsonObject throws otherwise.
            if (msgPush.isNotEmpty()) {
                val item = JsonParser.parseString(msgPush).asJsonObject
                pushSchedule.setEnabled(item.getBoolean("isOpened"))
                pushSchedule.setLastSync(item.getLong("during"))
                // tips is optional and is ignored unless it is a JSON object, leaving the time and
                // text fields at their defaults.
                val jTips = item.get("tips")?.takeIf { it.isJsonObject }?.asJsonObject
                if (jTips != null) {
                    pushSchedule.setStartTime(jTips.getString("startTime"))
                    pushSchedule.setEndTime(jTips.getString("endTime"))
                    pushSchedule.pushContent = jTips.getString("working")
                    pushSchedule.pushTitle = jTips.getString("sleeping")
                }
            }
            config.msgPush = pushSchedule

            ServiceLocator.getRemoteConfigCache().setConfig(config)

            after.invoke(true, config)
        }

        fun checkServiceStatus(fragment: Fragment) {
            val activity: Activity = fragment.requireActivity()
            // success is ignored; a failed fetch gives a null body and no dialog.
            fetchConfig(activity) { success, body ->
                if (body != null && !body.isServicing) {
                    // 服务不可用时弹窗提示
                    fragment.createFragmentDialog(
                        "",
                        body.unServiceNotice,
                        "",
                        "",
                        {
                        }, {
                        },
                    )?.show()
                }

            }
        }

        /**
         * 初始化FireBase配置,必做工作
         */
        fun init() {
            val remoteConfig = Firebase.remoteConfig

            // 1800 seconds means values fetched less than 30 minutes ago are served from cache
            // instead of being fetched again.
            remoteConfig.setConfigSettingsAsync(
                remoteConfigSettings {
                    // 读取数据后,过多久再次读取
                    minimumFetchIntervalInSeconds = 1800
                },
            )
        }
    }
}
