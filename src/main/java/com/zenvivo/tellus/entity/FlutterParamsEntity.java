package com.zenvivo.tellus.entity;

/** What Flutter is given at its first frame ("initFlutterParams", as JSON). */
public final class FlutterParamsEntity {
    public String deviceId;

    public FlutterParamsEntity(String deviceId) {
        this.deviceId = deviceId;
    }
}
