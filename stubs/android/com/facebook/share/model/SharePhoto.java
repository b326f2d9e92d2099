// Stand-in for the Facebook SDK's SharePhoto: one picture with a caption.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {

    private final String caption;

    private SharePhoto(Builder builder) {
        this.caption = builder.caption;
    }

    public String getCaption() {
        return caption;
    }

    public static final class Builder {
        private String caption;

        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
