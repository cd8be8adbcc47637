// Stand-in for 7moor customer service's IMoorImageLoader (not served): the app's way of loading the
// chat's pictures (an image into a view, or a download when isDownload is set).
package com.moor.imkf.listener;

import android.widget.ImageView;

public interface IMoorImageLoader {
    void loadImage(boolean isGif, boolean isDownload, String uri, ImageView imageView, int width, int height, IMoorImageLoaderListener listener);

    void clear(ImageView imageView);
}
