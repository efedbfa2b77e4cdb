package com.zenvivo.tellus.flutter.config;

/** Flutter sees the ordinal. */
public enum Environment {
    production, test
}
