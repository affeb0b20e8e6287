/*
 * Holds what the game shares in plain mutable fields; each setter assigns and returns this, so
 * calls chain, e.g. new ShareInfo().setTitle(t).setUrl(u), and no value is checked here.
 */
package com.ixriza.sdk.callback.share.bean;

import android.graphics.Bitmap;

/**
 * What the game shares: a link (title, content, url, an optional picture URL) or a photo (an image
 * file's path, else a bitmap).
 */
public class ShareInfo {
    private String title;
    private String content;
    private String url;
    /**
     * Path and bitmap are set apart; setting one does not clear the other, so both may be held at
     * once.
     */
    private String imageAbsolutePath;
    private Bitmap imageBitmap;
    private String pictureUrl;

    public String getTitle() {
        return title;
    }

    public ShareInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public ShareInfo setContent(String content) {
        this.content = content;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ShareInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getImageAbsolutePath() {
        return imageAbsolutePath;
    }

    public ShareInfo setImageAbsolutePath(String imageAbsolutePath) {
        this.imageAbsolutePath = imageAbsolutePath;
        return this;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    /**
     * Keeps the caller's bitmap itself, not a copy, so changing or recycling it later affects what
     * gets shared.
     */
    public ShareInfo setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
        return this;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public ShareInfo setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
        return this;
    }
}
