package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

/**
 * Stand-in for the Twitter kit's tweet composer (TweetComposer.Builder), which can't be had here:
 * the Builder keeps the text, link and image it is given and createIntent makes an ACTION_SEND
 * intent for the Twitter app carrying them (the tweet's text followed by the link, the image as
 * EXTRA_STREAM).
 */
public class TweetComposer {

    public static class Builder {
        private String text = "";
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.twitter.android");
            intent.setType(imageUri == null ? "text/plain" : "image/*");
            intent.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + url);
            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            }
            return intent;
        }
    }
}
