package com.ixriza.sdk.share.base;

/**
 * How a share platform is shown: its icon and its name.
 */
public class ShareViewModel {
    private int iconResId;
    private int nameResId;

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }
}
