package com.zenvivo.tellus.config;

/** Flutter sees the ordinal: "1" is agreed, as the other permission answers. */
public enum PermissionStatus {
    refused, agreed
}
