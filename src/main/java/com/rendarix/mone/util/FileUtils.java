/*
 * Static helpers for the local file system: create, delete, rename and copy files and folders,
 * measure and format sizes, probe a media file's MIME type, build random time-based names and read
 * a file into memory. Most methods print the exception and report failure through their result
 * (false, null, 0 or a status string) rather than throwing. deleteFolder recurses through
 * deleteFile and itself, and createFile(path, config) builds on createFile(path).
 */
package com.rendarix.mone.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Files tools
 *
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * 创建一个新文件夹
     *
     * @param folder 需要创建的新文件夹的路径
     * @return 当前方法执行后的执行结果
     */
    public static String createFolder(String folder) {
        File folderFile = new File(folder);

        // 检测文件文件夹是否存在，不存在则创建并判断是否创建成功
        if (!folderFile.exists()) {
            // mkdirs also creates any missing parent folders, e.g. a/b/c when only a exists.
            return folderFile.mkdirs() ? "创建文件夹成功" : "创建文件夹失败";
        } else {
            if (folderFile.isFile()) {
                return folderFile.mkdirs() ? "创建文件夹成功" : "创建文件夹失败";
            } else {
                return "文件夹已存在，无需创建";
            }
        }
    }

    /**
     * 创建文件
     *
     * @param path 文件名路径
     */
    public static File createFile(String path) {
        File file = new File(path);
        // An existing file is deleted first so the caller gets a fresh empty file; the delete and
        // create results are only logged, and the File is returned even if creation failed.
        if (file.exists()) {
            logD("createFile(): ", "exists-delete=" + file.delete());
        }
        try {
            logD("createFile(): ", "create=" + file.createNewFile());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 创建文件
     *
     * @param path   文件名路径
     * @param config 文件内容
     */
    public static File createFile(String path, String config) {
        // createFile(path) has already emptied or created the file; config is then written with
        // getBytes(), using the default charset (UTF-8 on Android).
        File file = createFile(path);
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(config.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * 删除目录(包括：目录里的所有文件)
     *
     * @param directory 要删除的目录的路径
     */
    public static boolean deleteFolder(String directory) {
        if (!directory.endsWith(File.separator)) {
            directory = directory + File.separator;
        }

        File fileDirectory = new File(directory);
        if (!(fileDirectory.exists() && fileDirectory.isDirectory())) {
            logD("deleteFolder(): ", "删除目录失败, ", directory, "不存在！");
            return false;
        }
        // 删除文件夹下的所有文件(包括子目录)
        boolean flag = true;
        // listFiles returns null when the folder cannot be read; then no children are deleted and
        // the final delete fails if the folder is not empty.
        File[] files = fileDirectory.listFiles();
        if (files != null && files.length > 0) {
            // Deletion stops at the first child that fails and returns false; children already
            // removed stay deleted and the rest stay in place.
            for (File file : files) {
                // 删除子文件
                if (file.isFile()) {
                    flag = deleteFile(file.getAbsolutePath());
                    if (!flag) break;
                }
                // 删除子目录
                else if (file.isDirectory()) {
                    flag = deleteFolder(file.getAbsolutePath());
                    if (!flag) break;
                }
            }
        }
        if (!flag) return false;
        // 删除当前目录
        return fileDirectory.delete();
    }

    /**
     * 删除指定的单个文件
     *
     * @param filePath 被删除文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String filePath) {
        // An empty path or a file that does not exist counts as deleted and returns true; only a
        // failed delete of an existing file returns false.
        if (TextUtils.isEmpty(filePath)) return true;
        File file = new File(filePath);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    /**
     * 重命名文件
     *
     * @param oldName 旧文件名
     * @param newName 新文件名
     * @return 重命名后的文件信息
     */
    public static File renameFile(String oldName, String newName) {
        if (TextUtils.isEmpty(oldName)) return null;
        if (TextUtils.isEmpty(newName)) return null;
        File oldFile = new File(oldName);
        File newFile = new File(newName);
        // Returns the new File only when renameTo reports success; empty names and a failed rename
        // both give null, and no copy is attempted.
        if (oldFile.renameTo(newFile)) {
            return newFile;
        }
        return null;
    }

    /**
     * 复制文件到指定位置
     *
     * @param oldPath 被复制文件的文件名
     * @param newPath 新文件名
     * @return 是否复制成功
     */
    public static boolean copyFile(File oldPath, File newPath) {
        // The same absolute path returns true without copying, since opening the output would
        // truncate the source before it is read.
        if (oldPath.getAbsolutePath().equals(newPath.getAbsolutePath())) return true;
        try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
             FileOutputStream fs = new FileOutputStream(newPath)) {
            byte[] buffer = new byte[1024];
            int byteRead;
            while ((byteRead = inStream.read(buffer)) >= 0) {
                fs.write(buffer, 0, byteRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 复制文件到指定位置
     *
     * @param oldPath 被复制文件的文件名
     * @param newPath 新文件名
     * @return 是否复制成功
     */
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            File oldfile = new File(oldPath);
            // Only an existing, readable regular file is copied; otherwise false is returned
            // without touching newPath, and any I/O error also gives false.
            if (oldfile.exists() && oldfile.isFile() && oldfile.canRead()) {
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1024];
                    int byteread;
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                    fs.flush();
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取文件大小
     *
     * @param filePath 文件路径
     * @return 文件大小
     */
    public static long getFileSize(String filePath) {
        if (TextUtils.isEmpty(filePath)) return 0;
        return getFileSize(new File(filePath));
    }

    /**
     * 获取文件大小
     *
     * @param file 文件路径
     * @return 文件大小
     */
    public static long getFileSize(File file) {
        // A missing file and any exception both give 0, so 0 cannot tell an empty file from an
        // absent one.
        long size = 0;
        try {
            if (file.exists()) {
                size = file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 转换文件大小
     *
     * @param fileSize 文件大小（byte）
     * @return 转换后的文件大小
     */
    public static String convertFileSize(long fileSize) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero is returned directly because the #.00 pattern has no required integer digit and
        // would format 0 as .00B.
        if (fileSize == 0) return "0B";
        // Each branch divides by the unit below its bound and keeps two decimals, e.g. 1536 ->
        // 1536/1024 = 1.5 -> 1.50KB, and 500 -> 500.00B.
        if (fileSize < 1024) fileSizeString = df.format((double) fileSize) + "B";
        else if (fileSize < 1048576) fileSizeString = df.format((double) fileSize / 1024) + "KB";
        else if (fileSize < 1073741824) fileSizeString = df.format((double) fileSize / 1048576) + "MB";
        else fileSizeString = df.format((double) fileSize / 1073741824) + "GB";
        return fileSizeString;
    }

    /**
     * 调用转换文件大小方法
     *
     * @param file 文件路径
     * @return 转换后的文件大小
     */
    public static String getFileSizeToS(File file) {
        return convertFileSize(getFileSize(file));
    }

    /**
     * 根据文件路径获取文件的类型
     *
     * @param filePath 文件路径
     */
    public static String getMimeType(String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String mime = "*/*";
        if (filePath != null) {
            try {
                mmr.setDataSource(filePath);
                mime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (Exception e) {
                // 无法解析时返回当前值
            }
        }
        // Released on every path because the retriever holds native resources.
        try {
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mime;
    }

    /**
     * @param pattern 文件名按时间格式,默认 yyyyMMdd_Random
     * @return 生成随机文件名
     */
    public static String getRandomFileName(String pattern) {
        SimpleDateFormat simpleDateFormat = null;
        // An empty or null pattern falls back to a date-only name; the suffix is 10000 +
        // nextInt(90000), so always five digits from 10000 to 99999.
        if (TextUtils.isEmpty(pattern)) {
            simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        } else {
            simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        }

        String fileName = simpleDateFormat.format(Calendar.getInstance().getTime());
        int rannum = (new Random()).nextInt(90000) + 10000;// 获取5位随机数
        return fileName + "_" + rannum;
    }

    /**
     * @return 生成随机文件名
     */
    public static String getRandomFileName() {
        return getRandomFileName("yyyyMMdd_HHmmss");
    }

    /**
     * 读取文件数据
     *
     * @param path 文件路径
     * @return 文件内容，失败时为null
     */
    public static byte[] readFileByBytes(String path) {
        try {
            File file = new File(path);
            // The output buffer is presized to the file length cast to int; bytes are copied in
            // 1024-byte chunks, and any failure, including a missing file, returns null.
            ByteArrayOutputStream outputStream =
                    new ByteArrayOutputStream((int) file.length());
            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(
                    file))) {
                int buf_size = 1024;
                byte[] buffer = new byte[buf_size];
                int len = 0;
                while (-1 != (len = in.read(buffer, 0, buf_size))) {
                    outputStream.write(buffer, 0, len);
                }
                return outputStream.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Joins all arguments with no separator, e.g. logD("a", "b") logs "ab"; a null array or no
     * arguments logs an empty line.
     */
    private static void logD(String... msg) {
        StringBuilder sb = new StringBuilder();
        if (msg != null && msg.length > 0) {
            for (String s : msg) {
                sb.append(s);
            }
        }
        Log.d(TAG, sb.toString());
    }
}
