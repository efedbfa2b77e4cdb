package com.zenvivo.tellus.config;

/** Flutter sees the ordinal. */
public enum AppTargetConfig {
    assistant_unknown, assistant_android, assistantPro_android, assistantHwq_android
}
