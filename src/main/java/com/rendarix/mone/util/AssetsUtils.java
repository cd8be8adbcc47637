/*
 * Reads bundled assets through the application context: decodes an image, returns text whole or
 * line by line, or copies an asset to a file path or to the app's image folder. Failures print a
 * stack trace and show up only as a null bitmap, an empty string, an empty or partial list, or a
 * missing or partial file. saveAssetsImg2Local catches only IOException; the other methods catch
 * Exception.
 */
package com.rendarix.mone.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zendarel.media.picker.utils.MediaUtils;
import com.rendarix.mone.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import kotlin.text.Charsets;

public class AssetsUtils {

    private static final String TAG = AssetsUtils.class.getSimpleName();

    /**
     * 获取asset目录下的图片
     *
     * @param fileName 文件名称
     * @return 图片，失败时为null
     */
    public static Bitmap getImage(String fileName) {
        InputStream is;
        Bitmap bitmap = null;
        try {
            is = App.getContext().getResources().getAssets().open(fileName);
            // BitmapFactory.decodeStream also returns null when the data cannot be decoded, so a
            // null result covers both a missing asset and an undecodable one.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 保存asset目录下的图片到图片目录
     *
     * @param fileName asset中的文件名
     * @param outName  保存的文件名
     */
    public static void saveAssetsImg2Local(String fileName, String outName) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = App.getContext().getAssets().open(fileName);
            File file = new File(App.getContext().getImgPath() + "/" + outName);
            // An existing file of the same name is deleted first; the result of the delete is only
            // logged, and FileOutputStream would truncate the file anyway.
            if (file.exists()) {
                logD("saveAssetsImg2Local(): exists -> delete " + file.delete());
            }
            fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            // Reached only after the whole asset is written, and passes the saved file's absolute
            // path.
            MediaUtils.refreshSystemMedia(App.getContext(), file.getAbsolutePath());
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {

                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 复制assets目录下的文件到指定路径
     */
    public static void copyFile(String oldPath, String newPath) {
        // Both streams are closed by try-with-resources even on failure; newPath is created or
        // overwritten, and a failed copy can leave a partial file there.
        try (InputStream inputStream = App.getContext().getAssets().open(oldPath);
             FileOutputStream fs = new FileOutputStream(newPath)) {
            int byteread = 0;
            byte[] buffer = new byte[1024];
            while ((byteread = inputStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }
            fs.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*获取按行排序的txt文件内容 */
    public static ArrayList<String> getArrayText(String fileName) {
        ArrayList<String> lines = new ArrayList<>();
        InputStream fin = null;
        try {
            fin = App.getContext().getResources().getAssets().open(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(fin);
            BufferedReader bf = new BufferedReader(inputStreamReader);
            String str;
            while ((str = bf.readLine()) != null) { //读取文件的方式,将读取的每行内容保存到str中
                lines.add(str);
            }
            bf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * Reads the whole asset in one call into a buffer sized by available(), logs the count read,
     * and decodes the bytes as UTF-8; any exception returns an empty string.
     */
    public static String getText(String fileName) {
        String jsonString = "";
        InputStream is;
        try {
            is = App.getContext().getResources().getAssets().open(fileName);
            byte[] buffer = new byte[is.available()];
            int len = is.read(buffer);
            logD("getText(): read " + len);
            is.close();
            jsonString = new String(buffer, Charsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    private static void logD(String msg) {
        Log.d(TAG, msg);
    }
}
