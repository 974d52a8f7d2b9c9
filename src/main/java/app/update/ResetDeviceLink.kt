package app.update

import com.example.consports.MainActivity

/**
 * Private helper whose only action is forcing a logout.
 */
private suspend fun MainActivity.resetDeviceLink() {
    forceLogout()
}
