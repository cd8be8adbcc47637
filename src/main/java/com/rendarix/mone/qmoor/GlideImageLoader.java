/*
 * Serves image requests from the chat library with Glide in two modes. In download mode it fetches
 * the uri to a local file on a new background thread and hands the file to the listener. In
 * display mode it loads into the ImageView, fitted to center, and resized only when both width and
 * height are positive. GIFs go straight into the view. Other images are decoded as bitmaps into a
 * custom target that sets the view itself and passes start, success and failure on to the
 * listener.
 */
package com.rendarix.mone.qmoor;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.moor.imkf.listener.IMoorImageLoader;
import com.moor.imkf.listener.IMoorImageLoaderListener;
import com.rendarix.mone.App;

import java.io.File;

/**
 * Loads the 7moor chat's pictures with Glide, which the chat SDK leaves to the app.
 */
public class GlideImageLoader implements IMoorImageLoader {

    /**
     * Shows uri in imageView (optionally sized), or, when isDownload, fetches it to a file for the
     * listener.
     */
    @Override
    public void loadImage(boolean isGif, boolean isDownload, final String uri, final ImageView imageView, int width, int height,
                          final IMoorImageLoaderListener listener) {
        if (isDownload) {
            // Glide's blocking get() may not be called on the main thread, so each download
            // request starts its own thread.
            new Thread(() -> {
                try {
                    // The application context is used because this branch never touches imageView.
                    File file = Glide.with(App.getContext()).asFile().load(uri).submit().get();
                    if (listener != null) {
                        // The listener is called on the worker thread, not on the main thread.
                        listener.onResourceReady(file);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        // Any failure, including interruption, is reported with null, since this
                        // path has no error drawable.
                        listener.onLoadFailed(null);
                    }
                }
            }).start();
            return;
        }
        RequestOptions options = new RequestOptions().fitCenter();
        if (width > 0 && height > 0) {
            // Unless both sizes are positive, Glide sizes to the view. For example, width 200 with
            // height 0 skips the override.
            options = options.override(width, height);
        }
        if (isGif) {
            Glide.with(imageView.getContext()).asGif().load(uri).apply(options).into(imageView);
            return;
        }
        // A custom target is used instead of loading into the view so that the listener hears each
        // stage; every callback fills the view by hand.
        Glide.with(imageView.getContext()).asBitmap().load(uri).apply(options).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                imageView.setImageDrawable(placeholder);
                if (listener != null) {
                    listener.onLoadStarted(placeholder);
                }
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
                if (listener != null) {
                    listener.onLoadComplete(resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                imageView.setImageDrawable(errorDrawable);
                if (listener != null) {
                    listener.onLoadFailed(errorDrawable);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                // Glide may reuse the bitmap once it is cleared, so the view must drop it here;
                // the listener is not told.
                imageView.setImageDrawable(placeholder);
            }
        });
    }

    @Override
    public void clear(ImageView imageView) {
        // Cancels the request Glide tracks for this view and frees its resources.
        Glide.with(imageView.getContext()).clear(imageView);
    }
}
