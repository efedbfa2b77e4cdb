package com.zenvivo.tellus.config;

/** Flutter sees the ordinal. */
public enum PermissionConfig {
    userContact, writeContact, notification, calendar, location, camera
}
