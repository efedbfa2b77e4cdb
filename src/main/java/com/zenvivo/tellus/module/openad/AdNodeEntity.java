/*
 * Serializable data holder for one advertisement. It keeps string fields for the id, type, name,
 * jump link, picture link and display rate, plus an optional decoded picture, each with a plain
 * getter and setter.
 */
package com.zenvivo.tellus.module.openad;

import android.graphics.Bitmap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

public final class AdNodeEntity implements Serializable {

    public String id = "";
    public String adType = ""; // 广告类型
    public String adName = ""; // 广告名称
    public String adJumpUrl = ""; // 广告跳转链接地址
    public String adPictureUrl = ""; // 广告图片链接地址
    /**
     * Kept as a string; nothing here parses it into a number.
     */
    public String displayRate = ""; // 展示频率

    public Bitmap bitmap; // 广告图片

    @NotNull
    public final String getId() {
        return id;
    }

    public final void setId(@NotNull String id) {
        this.id = id;
    }

    @NotNull
    public final String getAdType() {
        return adType;
    }

    public final void setAdType(@NotNull String adType) {
        this.adType = adType;
    }

    @NotNull
    public final String getAdName() {
        return adName;
    }

    public final void setAdName(@NotNull String adName) {
        this.adName = adName;
    }

    @NotNull
    public final String getAdJumpUrl() {
        return adJumpUrl;
    }

    public final void setAdJumpUrl(@NotNull String adJumpUrl) {
        this.adJumpUrl = adJumpUrl;
    }

    @NotNull
    public final String getAdPictureUrl() {
        return adPictureUrl;
    }

    public final void setAdPictureUrl(@NotNull String adPictureUrl) {
        this.adPictureUrl = adPictureUrl;
    }

    @NotNull
    public final String getDisplayRate() {
        return displayRate;
    }

    public final void setDisplayRate(@NotNull String displayRate) {
        this.displayRate = displayRate;
    }

    @Nullable
    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void setBitmap(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
