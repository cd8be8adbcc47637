package com.rendarix.mone;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Environment;

import com.orhanobut.hawk.Hawk;
import com.rendarix.mone.util.RxHttpManager;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;

import org.litepal.LitePal;

/**
 * The application: one static instance for code without a Context (Kotlin reads it both as
 * App.context and App.getContext()), the app's working folders, and the start-up of the
 * libraries every screen relies on.
 */
public class App extends Application {

    /**
     * The running application. Set before anything else in onCreate, because AdConfig's static
     * fields call getContext() when that class loads.
     */
    public static App context;

    private Typeface mSongTypeface;

    public static App getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        context = this;
        super.onCreate();
        createFolders();
        RxHttpManager.init(this);
        Hawk.init(this).build();
        LitePal.initialize(this);
        // Only the pre-init may run before consent; StartActivity submits the consent result.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel));
    }

    /**
     * Every folder exists from the start. The getters create them again on each call, since
     * MainActivity empties the temp folder when it closes.
     */
    private void createFolders() {
        getCacheTempPath();
        getCacheSignPath();
        getDownloadPath();
        getImgPath();
        getLocationPath();
        getWechatImgPath();
        getWechatFilePath();
        getDcimPath();
    }

    /**
     * Creates parent/name if missing and returns its absolute path. A missing parent (storage
     * not mounted) falls back to the app's private files folder.
     */
    private String folder(File parent, String name) {
        File dir = new File(parent != null ? parent : getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Working files (page renders, cropped scans, signatures before upload); emptied on exit. */
    public String getCacheTempPath() {
        return folder(getExternalCacheDir(), "temp");
    }

    /** Downloaded PDFs waiting to be signed, reused while their size matches the cloud copy. */
    public String getCacheSignPath() {
        return folder(getExternalCacheDir(), "sign");
    }

    /** Where exported and shared files go: the public Download folder, in the app's own folder. */
    public String getDownloadPath() {
        return folder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name));
    }

    /** Saved pictures (scans, images), in the public Pictures folder so the gallery finds them. */
    public String getImgPath() {
        return folder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
    }

    /** The root of the shared storage, the picker's "local files" source. */
    public String getLocationPath() {
        File root = Environment.getExternalStorageDirectory();
        if (root == null) {
            return folder(null, "storage");
        }
        root.mkdirs();
        return root.getAbsolutePath();
    }

    /** Pictures saved from WeChat. */
    public String getWechatImgPath() {
        return folder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WeiXin");
    }

    /** Files received in WeChat. */
    public String getWechatFilePath() {
        return folder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "WeiXin");
    }

    /** The camera's photos, the picker's "album" source. */
    public String getDcimPath() {
        return folder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    /** The Song (serif) face used for stamp and date text; the system serif face, no font file. */
    public Typeface getSongTypeface() {
        if (mSongTypeface == null) {
            mSongTypeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
        }
        return mSongTypeface;
    }
}
