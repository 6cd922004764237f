/*
 * Listener told by permission name when permissions change, are granted or are removed.
 */
package com.lanvilix.rmacreation.musicplayer.permissions;

public interface PermissionListener {
	void permissionsChanged(String permissionName);

	void permissionsGranted(String permissionName);

	void permissionsRemoved(String permissionName);
}
