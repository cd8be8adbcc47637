/*
 * Sends a local image to Baidu's image definition enhancement service and returns the parsed reply
 * through a callback. imageDefinitionEnhance first obtains an access token through getToken, which
 * reuses one cached in shared preferences and otherwise fetches a new one. request then compresses
 * and Base64-encodes the image on an IO thread and posts it with the token as a form. It turns the
 * reply into either success or a readable failure on the main thread. A service error clears the
 * cached token, so the next call fetches a fresh one.
 */
package com.rendarix.mone.baidu;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.rendarix.mone.App;
import com.rendarix.mone.baidu.entity.BaiduApiCode;
import com.rendarix.mone.baidu.entity.BaiduApiModel;
import com.rendarix.mone.util.FileUtils;
import com.rendarix.mone.util.ImageUtils;
import com.rendarix.mone.util.SharedPreferencesUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.ResourceObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class BaiduApi {

    private static final String API_KEY = "YOUR_API_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    private static final String SP_NAME = "BaiduAiToken";
    private static final String SP_ACCESS_TOKEN = "access_token";
    private static final String SP_EXPIRATION_TIME = "expiration_time";
    private static final String API_TOKEN_URL = "https://aip.baidubce.com/oauth/2.0/token";
    private static final String API_IMAGE_DEFINITION_ENHANCE = "https://aip.baidubce.com/rest/2.0/image-process/v1/image_definition_enhance";

    /**
     * Held weakly so the preferences wrapper can be collected. getSpUtils rebuilds it when the
     * reference has been cleared.
     */
    private static WeakReference<SharedPreferencesUtils> mSpUtils = new WeakReference<>(null);

    /**
     * Tracks the compress-and-encode stage of the latest request, so that starting a new request
     * cancels an earlier one still running.
     */
    private static final CompositeDisposable COMPOSITE_DISPOSABLE = new CompositeDisposable();

    /**
     * Description: 图像清晰度增强
     */
    public static void imageDefinitionEnhance(String path, BaiduApiCallback<BaiduApiModel> callback) {
        getToken(new BaiduApiCallback<String>() {
            @Override
            public void onSuccess(String token) {
                // No extra form fields are sent. The limits passed are a 10-pixel minimum short
                // side, a 5000-pixel maximum long side and 10 MiB of Base64.
                HashMap<String, Object> param = new HashMap<>();
                request(API_IMAGE_DEFINITION_ENHANCE, token, path,
                        10, 5000, 10 * 1024 * 1024,
                        param, callback);
            }

            @Override
            public void onFail(String errorMsg) {
                callback.onFail("request AccessToken error");
            }
        });
    }

    /**
     * When a cached token is still valid, the callback runs synchronously on the caller's thread.
     * Otherwise it runs later on the main thread, after the token request completes.
     */
    private static void getToken(BaiduApiCallback<String> callback) {
        String localToken = getLocalToken();
        if (!TextUtils.isEmpty(localToken)) {
            callback.onSuccess(localToken);
            return;
        }
        RxHttp.get(API_TOKEN_URL)
                .add("grant_type", "client_credentials")
                .add("client_id", API_KEY)
                .add("client_secret", SECRET_KEY)
                .asString()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResourceObserver<String>() {
                    @Override
                    public void onNext(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            long expirationTime = jsonObject.getLong("expires_in");
                            String token = jsonObject.getString("access_token");
                            SharedPreferencesUtils spUtils = getSpUtils();
                            // expires_in is in seconds, so it is turned into an absolute deadline
                            // in milliseconds. For example, 3600 becomes now plus 3,600,000 ms.
                            spUtils.putValue(SP_EXPIRATION_TIME, System.currentTimeMillis() + expirationTime * 1000);
                            spUtils.putValue(SP_ACCESS_TOKEN, token);
                            callback.onSuccess(token);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Missing or malformed fields end up here, and nothing is cached.
                            callback.onFail("accessToken is null");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        callback.onFail("request accessToken error");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private static String getLocalToken() {
        SharedPreferencesUtils spUtils = getSpUtils();
        // With no stored deadline the default is the current time, so the check below fails and an
        // empty token is returned.
        long expirationTime = spUtils.getValue(SP_EXPIRATION_TIME, System.currentTimeMillis());
        // A token is reused only when more than ten seconds remain. A deadline 60 s away passes,
        // while one 5 s away forces a new fetch.
        if (expirationTime - System.currentTimeMillis() > 10 * 1000) {
            return spUtils.getValue(SP_ACCESS_TOKEN, "");
        }
        return "";
    }

    private static void clearLocalToken() {
        SharedPreferencesUtils spUtils = getSpUtils();
        spUtils.putValue(SP_EXPIRATION_TIME, 0L);
        spUtils.putValue(SP_ACCESS_TOKEN, "");
    }

    private static SharedPreferencesUtils getSpUtils() {
        SharedPreferencesUtils spUtils = mSpUtils.get();
        if (spUtils == null) {
            spUtils = new SharedPreferencesUtils(App.getContext(), SP_NAME);
            mSpUtils = new WeakReference<>(spUtils);
        }
        return spUtils;
    }

    /**
     * start is the minimum short side, end the maximum long side, and maxBase64Length the limit on the
     * Base64 length. Does nothing when callback is null.
     */
    private static void request(String url, String token, String path,
                                long start, long end,
                                long maxBase64Length, Map<String, Object> param,
                                BaiduApiCallback<BaiduApiModel> callback) {
        if (callback == null) {
            return;
        }
        // Disposes the earlier compress-and-encode stage, so a new call cancels a previous one
        // still preparing its image. A network call that has already started is not tracked here
        // and still reports its result.
        COMPOSITE_DISPOSABLE.clear();
        Disposable disposable = Observable.create((ObservableOnSubscribe<String>) emitter -> {
                    // compress may return a temporary copy instead of the original path. An
                    // exception anywhere in this block, such as an unreadable image, goes to the
                    // error handler, which reports one fixed message.
                    byte[] readByteArr = FileUtils.readFileByBytes(compress(path, start, end, maxBase64Length));
                    if (readByteArr == null || readByteArr.length == 0) {
                        emitter.onNext("");
                    } else {
                        emitter.onNext(Base64Util.encode(readByteArr));
                    }
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(baseImage -> {
                    // Empty output, which comes from a missing or empty file, fails before any
                    // network call is made.
                    if (TextUtils.isEmpty(baseImage)) {
                        callback.onFail("请检查图片是否有误");
                        return;
                    }
                    ResourceObserver<BaiduApiModel> apiObserver = new ResourceObserver<BaiduApiModel>() {
                        @Override
                        public void onNext(BaiduApiModel baiduApiModel) {
                            // A reply with any non-empty result field counts as success, and the
                            // error fields are not checked in that case.
                            if (!TextUtils.isEmpty(baiduApiModel.foreground)
                                    || !TextUtils.isEmpty(baiduApiModel.image)
                                    || !TextUtils.isEmpty(baiduApiModel.result)) {
                                callback.onSuccess(baiduApiModel);
                                return;
                            }
                            // A reply with neither a result nor an error message is reported as an
                            // unknown failure, and the cached token is left alone.
                            if (TextUtils.isEmpty(baiduApiModel.error_msg)) {
                                callback.onFail("未知错误！");
                                return;
                            }
                            // Every service error drops the cached token, so the next call
                            // requests a new one even when the error had nothing to do with the
                            // token.
                            clearLocalToken();
                            // A mapped message is preferred. Otherwise the raw code and message
                            // are joined as "code: message".
                            String baiduError = BaiduApiCode.errorMsg(baiduApiModel.error_msg);
                            if (TextUtils.isEmpty(baiduError)) {
                                baiduError = baiduApiModel.error_code + ": " + baiduApiModel.error_msg;
                            }
                            if (baiduApiModel.log_id != 0) {
                                baiduError += "\nlog_id: " + baiduApiModel.log_id;
                            }
                            callback.onFail(baiduError);
                        }

                        @Override
                        public void onError(Throwable e) {
                            callback.onFail(e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    };
                    // The token and the Base64 image go first as form fields, and each entry of
                    // param is added after them.
                    RxHttpFormParam rxHttpFormParam = RxHttp.postForm(url)
                            .add("access_token", token)
                            .add("image", baseImage);
                    for (String key : param.keySet()) {
                        rxHttpFormParam.add(key, param.get(key));
                    }
                    rxHttpFormParam.asClass(BaiduApiModel.class)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(apiObserver);
                }, throwable -> callback.onFail("请检查图片是否有误"));
        // Adding to a disposed composite would dispose the new work immediately, so the add is
        // skipped in that state. The clear above leaves the composite usable.
        if (!COMPOSITE_DISPOSABLE.isDisposed()) {
            COMPOSITE_DISPOSABLE.add(disposable);
        }
    }

    /**
     * Returns the path of a JPEG that fits the limits, or the original path if nothing needed
     * changing. Temporary files that get replaced are deleted, but the original file never is.
     * Side lengths are enforced first, then the file is shrunk by re-encoding, and finally by
     * scaling.
     */
    private static String compress(String path, long start, long end, long maxBase64Length) {
        String croppedPath = path;
        Bitmap bitmap = ImageUtils.loadLocalImage(path);
        // Upscales so the short side reaches start. An 8×20 image gets scale 1.25 and becomes
        // 10×25.
        if (bitmap.getWidth() < start || bitmap.getHeight() < start) {
            float scale = start * 1.0f / Math.min(bitmap.getWidth(), bitmap.getHeight());
            Matrix startMatrix = new Matrix();
            startMatrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(),
                    startMatrix, true);
            croppedPath = ImageUtils.saveBitmapJPG(App.getContext(),
                    bitmap,
                    App.getContext().getCacheTempPath());
        }
        // Downscales so the long side fits within end. A 6000×4000 image gets scale about 0.833
        // and becomes 5000×3333.
        if (bitmap.getWidth() > end || bitmap.getHeight() > end) {
            float scale = end * 1.0f / Math.max(bitmap.getWidth(), bitmap.getHeight());
            Matrix endMatrix = new Matrix();
            endMatrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(),
                    endMatrix, true);
            // The upscaled temporary file from the previous step is being replaced, so it is
            // deleted. The caller's own file is kept.
            if (!croppedPath.equals(path)) {
                FileUtils.deleteFile(croppedPath);
            }
            croppedPath = ImageUtils.saveBitmapJPG(App.getContext(),
                    bitmap,
                    App.getContext().getCacheTempPath());
        }
        long fileLength = FileUtils.getFileSize(croppedPath);
        int sizeCompress = 0;
        int qualityCompress = 0;
        try {
            // fileLength / 3 * 4 estimates the Base64 size using integer division. A
            // 7,864,320-byte file gives exactly 10,485,760, which is not over the 10 MiB limit,
            // while a file 3 bytes larger is over it. Up to five passes re-encode at JPEG quality
            // 80, and each result is decoded so the next pass starts from it.
            while (fileLength / 3 * 4 > maxBase64Length && qualityCompress < 5) {
                if (!croppedPath.equals(path)) {
                    FileUtils.deleteFile(croppedPath);
                }
                croppedPath = App.getContext().getCacheTempPath() + "/" + ImageUtils.getJpgName();
                ByteArrayOutputStream qualityBaos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, qualityBaos);
                FileOutputStream qualityFos = new FileOutputStream(croppedPath);
                qualityFos.write(qualityBaos.toByteArray());
                qualityFos.flush();
                qualityFos.close();
                fileLength = FileUtils.getFileSize(croppedPath);
                bitmap = ImageUtils.loadLocalImage(croppedPath);
                qualityCompress++;
                System.out.println("compress quality: " + qualityCompress + ", fileLength: " + fileLength);
            }
            // If re-encoding alone is not enough, up to five passes shrink each side to 90%. After
            // all five passes the width is about 59% of where it started.
            while (fileLength / 3 * 4 > maxBase64Length && sizeCompress < 5) {
                if (!croppedPath.equals(path)) {
                    FileUtils.deleteFile(croppedPath);
                }
                Matrix matrix = new Matrix();
                matrix.postScale(0.9f, 0.9f);
                Bitmap sizeBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
                croppedPath = ImageUtils.saveBitmapJPG(App.getContext(),
                        sizeBitmap,
                        App.getContext().getCacheTempPath());
                fileLength = FileUtils.getFileSize(croppedPath);
                bitmap = ImageUtils.loadLocalImage(croppedPath);
                sizeCompress++;
                System.out.println("compress size: " + sizeCompress + ", fileLength: " + fileLength);
            }
        } catch (Exception e) {
            // An I/O failure stops compressing, and the last path written is returned, which may
            // still be over the limit.
            e.printStackTrace();
        }
        return croppedPath;
    }
}
