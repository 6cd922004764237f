/*
 * Callback reporting whether a permission request was granted or refused.
 */
package com.lanvilix.rmacreation.musicplayer.permissions;

public interface PermissionCallback {

	void permissionGranted();

	void permissionRefused();
}
