/*
 * Saves bitmaps as PNG or JPEG files, builds a PDF with one image per page, loads images upright
 * using their EXIF orientation, captures views as bitmaps, overlays a watermark and rotates an
 * image file in place. Every save overload ends in saveBitmap, which writes the file, asks the
 * media library to rescan it and returns the absolute path, or "" on failure. loadLocalImage
 * depends on readPictureDegree, and rotateToPath chains loadLocalImage with rotateBitmap before
 * overwriting the same path. Most methods print exceptions and return a fallback value instead of
 * throwing.
 */
package com.rendarix.mone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.exifinterface.media.ExifInterface;

import com.zendarel.media.picker.utils.MediaUtils;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.RectangleReadOnly;
import com.itextpdf.text.pdf.PdfWriter;
import com.rendarix.mone.App;
import com.rendarix.mone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * Quality 100 is passed, but PNG is lossless, so Bitmap.compress ignores the quality value for
     * this format.
     */
    public static String saveBitmapPNG(Context context, Bitmap bmp, String filePath) {
        return saveBitmap(context, bmp, Bitmap.CompressFormat.PNG, filePath, getPngName(), 100);
    }

    public static String saveBitmapPNG(Context context, Bitmap bmp, String filePath, String fileName) {
        return saveBitmap(context, bmp, Bitmap.CompressFormat.PNG, filePath, fileName, 100);
    }

    /**
     * The name is "IMG_" plus FileUtils.getRandomFileName() plus ".png", so how unique it is
     * depends on that method.
     */
    public static String getPngName(){
        return  "IMG_" + FileUtils.getRandomFileName() + ".png";
    }

    /**
     * The directory comes from App.getContext().getImgPath(), not from the context argument. It
     * must already exist, because saveBitmap does not create directories.
     */
    public static String saveBitmapJPG(Context context, Bitmap bmp) {
        return saveBitmapJPG(context, bmp, App.getContext().getImgPath());
    }

    public static String saveBitmapJPG(Context context, Bitmap bmp, String filePath) {
        return saveBitmapJPG(context, bmp, filePath, getJpgName());
    }

    public static String saveBitmapJPG(Context context, Bitmap bmp, String filePath, String fileName) {
        return saveBitmap(context, bmp, Bitmap.CompressFormat.JPEG, filePath, fileName, 100);
    }

    public static String saveBitmapJPG_AllPath(Context context, Bitmap bmp, String fullPath) {
        // Splits at the last '/': "/a/b/IMG_1.jpg" gives directory "/a/b" and name "IMG_1.jpg".
        // fullPath must contain a '/'; otherwise substring(0, -1) throws, and nothing here catches
        // it.
        int splitPoint = fullPath.lastIndexOf("/");
        String filePath = fullPath.substring(0, splitPoint);
        String fileName = fullPath.substring(splitPoint + 1);
        return saveBitmapJPG(context, bmp, filePath, fileName);
    }

    public static String getJpgName(){
        return  "IMG_" + FileUtils.getRandomFileName() + ".jpg";
    }

    /**
     * 将图片保存为pdf文件
     */
    public static String savePDF(ArrayList<String> picPaths, String pdfPath, String pdfName, int width, int height) {
        // 页边空白,顺序:左右上下
        Document document = new Document(new RectangleReadOnly(width, height), 0, 0, 0, 0);
        // Each page is width by height with zero margins, so the images are laid out against that
        // exact page size.
        File pdfFile = new File(pdfPath, pdfName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pdfFile);
            // The writer must be bound to the document before open(), so that the page content
            // streams into fos.
            PdfWriter.getInstance(document, fos);
            document.open();

            for (String path : picPaths) {
                document.newPage();
                // The picture is decoded only to read its pixel width. An undecodable path gives
                // null, getWidth() then throws, and the method returns "".
                Bitmap picBitmap = BitmapFactory.decodeFile(path);

                Image img = Image.getInstance(path);

                img.setAlignment(Image.MIDDLE);

                //  百分比是以 Image 的像素和 Document 像素比例做缩放
                // 不能使用屏幕像素和 Document 进行比较计算
                float scale = 1f * width / picBitmap.getWidth() * 100;
                // Only the width is matched to the page; the height follows the aspect ratio.
                // Example: page width 595 and image width 1190 give 0.5 × 100 = 50, so
                // scalePercent(50). The percent is rounded to an int, so 33.3 becomes 33.
                int percent = Math.round(scale);
                img.scalePercent(percent); // 按照比例缩小或者放大
                // The decoded pixels were needed only for the width, so they are freed before the
                // next page.
                picBitmap.recycle();

                document.add(img);
            }

            // close() writes out the finished PDF to fos. This has to happen before the finally
            // block closes the stream.
            document.close();

        } catch (Exception e) {
            // Any failure, including iText errors, ends here. A partly written file stays at
            // pdfFile.
            e.printStackTrace();
            // 失败时返回空路径
            return "";
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        // Exceptions are printed rather than thrown; a failed PDF gives "" instead of this path.
        return pdfFile.getAbsolutePath();
    }

    /**
     * 保存图片到本地
     *
     * @param context     Context
     * @param bmp         Bitmap
     * @param compFormat  Bitmap.CompressFormat
     * @param filePath    filePath
     * @param fileName    fileName
     * @param quality     图像压缩比的值,0-100.0 意味着小尺寸压缩,100意味着高质量压缩
     * @return File Path
     */
    public static String saveBitmap(Context context, Bitmap bmp, Bitmap.CompressFormat compFormat,
                                     String filePath, String fileName, int quality) {
        // FileOutputStream does not create missing directories, so a missing filePath ends in "".
        // An existing file with the same name is overwritten.
        File file = new File(filePath, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // The boolean result of compress is not checked; only an exception leads to "".
            bmp.compress(compFormat, quality, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // 保存失败时返回空路径，不通知媒体库
            return "";
        }
        // This runs after try-with-resources has closed the stream, so the media rescan sees the
        // complete file.
        String path = file.getAbsolutePath();
        MediaUtils.refreshSystemMedia(context, path);
        logD("saveBitmap(): ", path);
        return path;
    }

    /**
     * 读取照片,如果有旋转则旋转回来
     *
     * @param path 图片文件名
     * @return btp
     */
    public static Bitmap loadLocalImage(String path) {
        // decodeFile returns null for an unreadable file. getWidth() then throws inside the try,
        // and null is returned.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        try {
            // 有些图片有旋转角度,按照它的角度旋转回去
            int degrees = readPictureDegree(path);
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // 创建转换后的图片
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * View截图
     * @param view View
     * @return bitmap
     */
    public static Bitmap getViewBitmap(View view){
        // The view must already be laid out: a width or height of 0 makes createBitmap throw. The
        // bitmap shows what the view draws at its current size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * WebView截图
     * @param webView WebView
     * @return bitmap
     */
    public static Bitmap getWebViewBitmap(WebView webView, int w, int h) {
        // The caller picks w and h, for example the full content height, instead of the view's own
        // size. The canvas is filled white first so that transparent parts of the page come out
        // white.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        webView.draw(canvas);
        return bitmap;
    }

    /**
     * 添加水印
     * @param bitmap 原始图片
     * @return bitmap
     */
    public static Bitmap addWatermark(Bitmap bitmap) {
        try {
            // The watermark resource is decoded again on every call.
            Bitmap watermark = BitmapFactory.decodeResource(App.getContext().getResources(), R.mipmap.ic_sign_watermark);//返回为Bitmap图片
            // First the mark is scaled to the photo's width. Example: photo 1000×800, mark 500×500
            // gives scale 2, so the mark becomes 1000×1000. It is at least as tall as the photo,
            // so rows 100 to 900 are cut out, centred vertically.
            float scale = bitmap.getWidth() * 1f / watermark.getWidth();
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            Bitmap scaled = Bitmap.createBitmap(watermark, 0, 0, watermark.getWidth(), watermark.getHeight(), matrix, true);

            Bitmap croppedMark;
            if (scaled.getHeight() >= bitmap.getHeight()) {
                croppedMark = Bitmap.createBitmap(scaled, 0, (scaled.getHeight() - bitmap.getHeight()) / 2, bitmap.getWidth(), bitmap.getHeight(), null, true);
            } else {
                // The width-scaled mark is shorter than the photo, so it is scaled to the photo's
                // height instead and cropped centred horizontally. Example: photo 1000×3000, mark
                // 500×500 gives scale 6, so 3000×3000, cropped from x = 1000.
                scale = bitmap.getHeight() * 1f / watermark.getHeight();
                matrix.reset();
                matrix.setScale(scale, scale);
                scaled = Bitmap.createBitmap(watermark, 0, 0, watermark.getWidth(), watermark.getHeight(), matrix, true);
                croppedMark = Bitmap.createBitmap(scaled, (scaled.getWidth() - bitmap.getWidth()) / 2, 0, bitmap.getWidth(), bitmap.getHeight(), null, true);
            }
            // The cropped mark now matches the photo's size, so it is drawn at the origin on top
            // of the photo.
            Bitmap merged = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(merged);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawBitmap(croppedMark, 0, 0, null);
            canvas.save();
            canvas.restore();
            return merged;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If anything fails, the original bitmap is returned unchanged, without a watermark.
        return bitmap;
    }

    /**
     * Only the three pure rotation orientations are mapped. Mirrored or transposed orientations, a
     * missing tag and an unreadable file all give 0.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION
                    , ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Base64转Bitmap
     */
    public static Bitmap toBitmap(String imgBase64) {
        // Invalid Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
        // here. Bytes that do not form an image make the method return null.
        byte[] decode = Base64.decode(imgBase64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    /**
     * 将本地图片旋转角度并替换
     *
     * @param imgPath 图片路径
     * @param angle   旋转角度 顺时针
     * @return 是否成功
     */
    public static boolean rotateToPath(String imgPath, int angle) {
        try {
            // loadLocalImage already turns the pixels upright from the EXIF orientation, so angle
            // is applied clockwise on top of that.
            Bitmap bitmap = loadLocalImage(imgPath);
            bitmap = rotateBitmap(bitmap, angle);

            // A file that cannot be decoded ends with a null bitmap, and the method returns false.
            if (bitmap == null || imgPath == null) {
                return false;
            }

            // The original path is overwritten with JPEG bytes at quality 100, whatever format the
            // file had before.
            try (OutputStream os = new FileOutputStream(imgPath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将图片旋转指定角度
     *
     * @param bitmap 图片
     * @param angle  角度
     * @return 图片
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        // Null is passed through so that rotateToPath can report false.
        if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix m = new Matrix();
        m.postRotate(angle);
        // For 90 or 270 degrees, the result has width and height swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
    }

    /**
     * The parts are joined with no separator: ("saveBitmap(): ", "/x.png") logs "saveBitmap():
     * /x.png".
     */
    private static void logD(String... message) {
        StringBuilder sb = new StringBuilder();
        if (message != null && message.length > 0) {
            for (String msg : message) {
                sb.append(msg);
            }
        }
        Log.d(TAG, sb.toString());
    }
}
