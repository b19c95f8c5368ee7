package com.fenrivel.base.constants;

/**
 * Permission groups that UIActivity asks for and checks.
 */
public enum ManifestPermission {
    NOTIFICATIONS_DEFAULT,
    NOTIFICATIONS_OPEN_SETTINGS,
    STORAGE,
    VOICE,
    CAMERA
}
