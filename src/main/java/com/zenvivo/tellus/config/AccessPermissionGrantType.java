package com.zenvivo.tellus.config;

/** Flutter sees the ordinal. */
public enum AccessPermissionGrantType {
    grant, deny, alwaysDeny
}
