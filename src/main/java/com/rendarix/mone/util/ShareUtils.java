/*
 * Starts Android share choosers for one file, several files, or plain text. A single path becomes
 * a FileProvider content URI on API 24+ or a file URI below that. For several paths, media types
 * first look up a media-store URI through MediaUtils and fall back to the same per-file
 * conversion. The picture, video, audio and file wrappers send a one-item list to the single-file
 * form. When there is nothing to share, a toast naming typeString is shown instead.
 */
package com.rendarix.mone.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zendarel.media.picker.utils.MediaUtils;
import com.rendarix.mone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    /**
     * 分享单个文件
     * @param context 上下文
     * @param filePath 文件路径
     * @param mimeType 文件的ContentType
     * @param typeString 类型的字符串
     */
    public static void share(Context context, String filePath, String mimeType, String typeString) {
        File file = new File(filePath);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);//单次发送
            Uri uri;
            // On API 24+ a file URI cannot be handed to another app, so a content URI from the
            // FileProvider authority is used, together with a read grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.rendarix.mone.fileprovider", file);
                //给目标应用一个临时授权
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            intent.setType(mimeType);
            // setFlags replaces every flag set so far, including the read grant above, so the
            // grant is added again on the next line. NEW_TASK lets a non-activity context start
            // the chooser.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, typeString));
        } else {
            Toast.makeText(context, typeString+"不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享多个文件
     * @param context 上下文
     * @param filePath 文件路径
     * @param mimeType 文件的ContentType
     * @param typeString 类型的字符串
     */
    public static void share(Context context, List<String> filePath, String mimeType, String typeString) {
        // Paths that cannot be resolved are dropped without notice; the toast appears only when no
        // URI is left.
        ArrayList<Uri> uris =  loadShareUri(context, filePath, mimeType);
        if(uris.isEmpty()){
            Toast.makeText(context, typeString+"不存在", Toast.LENGTH_SHORT).show();
        }else {
            // Unlike the single-file form, FLAG_ACTIVITY_NEW_TASK is not set here.
            Intent intent = new Intent();
            intent.setType(mimeType);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            context.startActivity(Intent.createChooser(intent, typeString));
        }
    }

    private static ArrayList<Uri> loadShareUri(Context context, List<String> filePath, String mimeType) {
        ArrayList<Uri> uris = new ArrayList<>();
        // The type is matched by substring. "application" types use file URIs, "image" and "video"
        // use media lookups, and any other type, "text/plain" for example, goes to the audio
        // lookup.
        if(mimeType.contains("application")){
            // 共有的是文件类型
            for (String path : filePath) {
                Uri uri = loadShareUri(context, path);
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }else {
            // 共有的是媒体类型(图片、视频、音频)
            for (String path : filePath) {
                Uri uri;
                if (mimeType.contains("image")) {
                    uri = MediaUtils.findImageUriByPath(context, path);
                } else if (mimeType.contains("video")) {
                    uri = MediaUtils.findVideoUriByPath(context, path);
                }else{
                    uri = MediaUtils.findAudioUriByPath(context, path);
                }
                // A path the media store does not know falls back to a FileProvider or file URI,
                // and only if the file exists.
                if (uri != null) {
                    uris.add(uri);
                } else {
                    uri = loadShareUri(context, path);
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
            }
        }
        return uris;
    }

    private static Uri loadShareUri(Context context, String filePath) {
        File file = new File(filePath);
        // Returns null for a missing file in both branches, so callers must skip null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (file.exists()) {
                return FileProvider.getUriForFile(context, "com.rendarix.mone.fileprovider", file);
            }
        } else {
            if (file.exists()) {
                return Uri.fromFile(file);
            }
        }
        return null;
    }

    public static void sharePicture(Context context, String filePath) {
        ShareUtils.share(context, filePath, "image/*", "分享图片");
    }

    public static void sharePicture(Context context, List<String> filePaths) {
        // An empty list goes to the multi-file form, which shows the "not found" toast.
        if(filePaths.size() == 1){
            sharePicture(context, filePaths.get(0));
        }else {
            ShareUtils.share(context, filePaths, "image/*", "分享图片");
        }
    }

    public static void shareVideo(Context context, String filePath) {
        ShareUtils.share(context, filePath, "video/*", "分享视频");
    }

    public static void shareVideo(Context context, List<String> filePaths) {
        if(filePaths.size() == 1){
            shareVideo(context, filePaths.get(0));
        }else {
            ShareUtils.share(context, filePaths, "video/*", "分享视频");
        }
    }

    public static void shareAudio(Context context, String filePath) {
        ShareUtils.share(context, filePath, "audio/*", "分享音频");
    }

    public static void shareAudio(Context context, List<String> filePaths) {
        if(filePaths.size() == 1){
            shareAudio(context, filePaths.get(0));
        }else {
            ShareUtils.share(context, filePaths, "audio/*", "分享音频");
        }
    }

    public static void shareFile(Context context, String filePath) {
        shareFile(context, filePath, "分享文件");
    }

    public static void shareFile(Context context, String filePath, String typeString) {
        ShareUtils.share(context, filePath, "application/*", typeString);
    }

    public static void shareFile(Context context, List<String> filePaths) {
        shareFile(context, filePaths, "分享文件");
    }

    public static void shareFile(Context context, List<String> filePaths, String typeString) {
        if(filePaths.size() == 1){
            shareFile(context, filePaths.get(0), typeString);
        }else {
            ShareUtils.share(context, filePaths, "application/*", typeString);
        }
    }

    /**
     * 分享文本
     * @param context 上下文
     * @param text 文本内容
     */
    public static void shareString(Context context, String text){
        // The text travels as EXTRA_TEXT, and the chooser is titled with the app name.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

}
