/*
 * Keeps a preference record of a finished device registration and starts a network registration
 * when that record no longer matches. The record is a done flag, the device id and
 * config.timestamp stored under the appId key. isRegistered only reads it, while ensureRegistered
 * also acts on a mismatch; the network callback rewrites the record before passing the outcome on.
 */
package app.campaign.geofence

import app.campaign.ResultCallback
import app.device.info.TimedValue
import app.engagement.network.NetworkManager
import app.engagement.network.response.SyncResponse
import app.logging.AppLog
import com.dorvofen.engagement.internal.preferences.DatabasePreferences

class DeviceRegistrar(
        val preferences: DatabasePreferences,
        private val networkManager: NetworkManager,
        val deviceId: String,
        val config: TimedValue) {

  fun isRegistered(): Boolean {
    // True only when all three stored values match the current ones; the done flag defaults to
    // false, so an empty store always gives false.
    return preferences.getBoolean("com.dorvofen.engagement.devReg.done", false) &&
        preferences.getLong("com.dorvofen.engagement.devReg.appId", -1L) == config.timestamp &&
        preferences.getString("com.dorvofen.engagement.devReg.deviceId", "") == deviceId
  }

  fun ensureRegistered(callback: ResultCallback<String>?) {
    val registered = preferences.getBoolean("com.dorvofen.engagement.devReg.done", false)
    val lastId = preferences.getString("com.dorvofen.engagement.devReg.deviceId", "") ?: ""
    val lastAppId = preferences.getLong("com.dorvofen.engagement.devReg.appId", -1L)

    // A later change of deviceId or config.timestamp forces a new registration even when the done
    // flag is still set.
    if (!registered || lastId != deviceId || lastAppId != config.timestamp) {
      AppLog.debug(TAG, "Device Reg not done or Dev-Id/App-Id has changed.Starting device registration. ", null)
      registerDeviceInternal(callback)
    } else {
      // No network call here: the stored id is reported, and it equals deviceId on this branch.
      callback?.onSuccess(lastId)
    }
  }

  private fun registerDeviceInternal(callback: ResultCallback<String>?) {
    networkManager.registerDevice("", object : ResultCallback<SyncResponse> {
      override fun onSuccess(value: SyncResponse?) {
        AppLog.info(TAG, "Device registration success.", null)
        preferences.edit()
          .putBoolean("com.dorvofen.engagement.devReg.done", true)
          .putString("com.dorvofen.engagement.devReg.deviceId", deviceId)
          .putLong("com.dorvofen.engagement.devReg.appId", config.timestamp)
          .apply()
        callback?.onSuccess(deviceId)
      }

      override fun onFailure(error: Throwable?) {
        AppLog.error(TAG, "Device registration failed.", error)
        // Only the flag is cleared and the stored id and timestamp stay; the cleared flag alone
        // makes the next ensureRegistered retry.
        preferences.edit()
          .putBoolean("com.dorvofen.engagement.devReg.done", false)
          .apply()
        callback?.onFailure(error)
      }
    })
  }

  companion object {
    val TAG: String = DeviceRegistrar::class.java.simpleName
  }
}
