/*
 * Wraps one object-storage client bound to a single bucket, and pairs object uploads and deletes
 * with form posts to a backend that keeps cloud file records. Storage SDK results arrive through
 * completion callbacks, and each is relayed to the main looper through mHandler after a 200 ms
 * delay. Backend results are observed on the main thread through RxHttp. Uploading a FileModel is
 * a chain: main file, then the optional cover, then registration through addCloudFile, and the
 * first failure ends the chain. Deletion runs the other way: the backend record goes first, then
 * the objects are removed on a background thread. existFile and getFileUrl block the calling
 * thread on the network, and deleteFile does too through existFile.
 */
package com.rendarix.mone.util.oss;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.rendarix.mone.App;
import com.rendarix.mone.R;
import com.rendarix.mone.entity.FileListModel;
import com.rendarix.mone.entity.FileModel;
import com.rendarix.mone.loginAndVip.UserManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.ResourceObserver;

import java.io.FileOutputStream;
import java.util.ArrayList;

import rxhttp.wrapper.param.RxHttp;

public class OssRequest {

    private static final String TAG = "OssRequest";
    private static final String ENDPOINT = "http://oss-cn-hangzhou.aliyuncs.com";
    /**
     * Empty until specialDo fills it during construction of the singleton; the credential provider
     * reads it right after.
     */
    private static String accesskeyId = "";
    private static String secretkeyId = "";
    private static final String BUCKET = "e-signature";

    // 签名URL的过期间隔 (秒)
    private static final int EXPIRATION_INTERVAL = 24*60*60;

    /**
     * Built once in the constructor and shared by every request method below.
     */
    private final OSS oss;
    /**
     * Bound to the main looper, so every OssCallBack and OssMetadataCallBack delivered through it
     * runs on the main thread, whatever thread the SDK completed on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs once, from SingleHolder, so all settings below apply to every request made through this
     * instance.
     */
    private OssRequest() {
        // Must come first: the credential provider on the next line reads the static key fields
        // that specialDo assigns.
        specialDo();
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accesskeyId,secretkeyId);
        ClientConfiguration config = new ClientConfiguration();
        // Failed requests are retried up to three times, with 15 s connection and socket timeouts
        // each, and CRC64 checking verifies transferred data.
        config.setMaxErrorRetry(3);
        config.setConnectionTimeout(15 * 1000);
        config.setSocketTimeout(15 * 1000);
        config.setHttpDnsEnable(false);
        config.setCheckCRC64(true);

        oss = new OSSClient(App.getContext(), ENDPOINT, credentialProvider,config);
    }

    /**
     * The JVM initializes this holder on the first getInstance call, so the client is built lazily
     * and exactly once, even with concurrent callers.
     */
    private static class SingleHolder {
        private static final OssRequest request = new OssRequest();
    }

    public static OssRequest getInstance(){
        return SingleHolder.request;
    }

    // 资源中的密钥带有混淆片段，去除后才是实际值
    private void specialDo(){
        // Both values come from string resources; fixed substrings are then removed from each, and
        // replace removes every occurrence of a fragment, not just the first.
        accesskeyId = App.getContext().getString(R.string.oss_key1);
        secretkeyId = App.getContext().getString(R.string.oss_key2);
        accesskeyId = accesskeyId.replace("29f","");
        accesskeyId = accesskeyId.replace("uy7","");
        secretkeyId = secretkeyId.replace("iu9","");
        secretkeyId = secretkeyId.replace("Xds","");
    }

    /**
     * Returns a presigned URL valid for EXPIRATION_INTERVAL seconds (24*60*60 = 86400, one day),
     * or null when the object is missing, the existence check fails, or signing throws; it blocks
     * on the network through existFile.
     */
    public String getFileUrl(String fileId) {
        String url = null;
        try {
            if(existFile(fileId)){
                url = oss.presignConstrainedObjectURL(BUCKET, fileId, EXPIRATION_INTERVAL);
            }
        } catch (ClientException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Synchronous existence check; client and service errors are caught and leave the result
     * false, so callers cannot tell a missing object from a failed request.
     */
    public boolean existFile(String fileId){
        boolean exist = false;
        try {
            exist = oss.doesObjectExist(BUCKET, fileId);
            if (exist) {
                logD("object exist.");
            } else {
                logD("object does not exist.");
            }

        } catch (ClientException e) {
            // 本地异常如网络异常等
            e.printStackTrace();
        } catch (ServiceException e) {
            // 服务异常
            e.printStackTrace();
            logD(e.getErrorCode());
            logD(e.getRequestId());
            logD(e.getHostId());
            logD(e.getRawMessage());
        }
        return exist;
    }

    public void uploadFile(String fileId, String filePath, OssCallBack callBack) {
        // 构造上传请求。
        uploadFile(new PutObjectRequest(BUCKET, fileId, filePath), callBack);
    }

    public void uploadFile(String fileId, byte[] data, OssCallBack callBack) {
        uploadFile(new PutObjectRequest(BUCKET, fileId, data), callBack);
    }

    /**
     * Shared path for both public overloads: attaches a progress logger, starts the asynchronous
     * put and maps its result onto callBack on the main thread after 200 ms; a null callBack is
     * tolerated.
     */
    private void uploadFile(PutObjectRequest put, OssCallBack callBack) {
        put.setProgressCallback((request, currentSize, totalSize) -> logD("currentSize: " + currentSize + " totalSize: " + totalSize));
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                logD("UploadSuccess");
                logD(result.getETag());
                logD(result.getRequestId());
                mHandler.postDelayed(() -> {
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                },200L);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常。
                String errorMsg = "请求异常！";
                // When both exceptions are present, the service message wins because it is
                // assigned last.
                if (clientException != null) {
                    // 本地异常，如网络异常等。
                    clientException.printStackTrace();
                    errorMsg = "客户端异常，请检查网络是否正常！";
                }
                if (serviceException != null) {
                    // 服务异常。
                    logD(serviceException.getErrorCode());
                    logD(serviceException.getRequestId());
                    logD(serviceException.getHostId());
                    logD(serviceException.getRawMessage());
                    errorMsg = "服务端异常，请联系客服！";
                }
                // Copied into an effectively final local so the posted lambda can capture it.
                String finalErrorMsg = errorMsg;
                mHandler.postDelayed(() -> {
                    if (callBack != null) {
                        callBack.onFailure(finalErrorMsg);
                    }
                },200L);
            }
        });
    }

    /**
     * Uploads the main file, then the cover when both its path and id are non-empty, then
     * registers the entry through addCloudFile; callBack hears success only after registration.
     * Example: path and id set but cover path empty means upload file, then addCloudFile. Empty
     * main path with a full cover means only the cover is uploaded before registering.
     */
    public void uploadFile(FileModel model, OssCallBack callBack)
    {
        // The getters are dereferenced directly, so path, id, cover path and cover id must be
        // non-null.
        if((!model.getFilePath().isEmpty()) && (!model.getFileId().isEmpty())){
            uploadFile(model.getFileId(), model.getFilePath(), new OssCallBack() {
                @Override
                public void onSuccess() {
                    if((model.getCoverPath().isEmpty()) || (model.getCoverFileId().isEmpty())){
                        addCloudFile(model, callBack);
                    }else{
                        uploadFileCover(model, callBack);
                    }
                }
                @Override
                public void onFailure(String errorMsg) {
                    if(callBack != null){
                        callBack.onFailure(errorMsg);
                    }
                }
            });
        }else{
            if((model.getCoverPath().isEmpty()) || (model.getCoverFileId().isEmpty())){
                // Nothing to upload: reported as a failure without any network call.
                callBack.onFailure("无可上传内容");
            }else{
                uploadFileCover(model, callBack);
            }
        }

    }

    /**
     * Second stage of the chain; the backend entry is added only after the cover upload succeeds,
     * and a cover failure skips registration.
     */
    private void uploadFileCover(FileModel model, OssCallBack callBack) {
        uploadFile(model.getCoverFileId(), model.getCoverPath(), new OssCallBack() {
            @Override
            public void onSuccess() {
                addCloudFile(model, callBack);
            }
            @Override
            public void onFailure(String errorMsg) {
                if(callBack != null){
                    callBack.onFailure(errorMsg);
                }
            }
        });
    }

    /**
     * Posts the file's size, type, status, ids and name as a form; the response's code field
     * decides the outcome.
     */
    public void addCloudFile(FileModel model, OssCallBack callBack){
        RxHttp.postForm("api/bsCloudFile/addCloudFile")
                .add("appid", "YOUR_APP_ID")
                .add("userId", UserManager.getInstance().getUserId())
                .add("size", model.getSize())
                .add("type", model.getType())
                .add("status", model.getStatus())
                .add("fileId", model.getFileId())
                .add("fileName",model.getFileName())
                .add("coverFileId",model.getCoverFileId())
                .asClass(FileListModel.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResourceObserver<FileListModel>() {
                    @Override
                    public void onNext(FileListModel fileListModel) {
                        // Only 200 counts as success; any other code passes the server's message
                        // to onFailure, while transport or parse errors give onFailure with an
                        // empty message.
                        if (fileListModel.getCode() == 200) {
                            callBack.onSuccess();
                        }else{
                            callBack.onFailure(fileListModel.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        callBack.onFailure("");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Reads the whole object into memory, then writes it to downloadFilePath, replacing any
     * existing file; the callback fires once, on the main thread after 200 ms.
     */
    public void dowloadFile(String fileId, String downloadFilePath, OssCallBack callBack){
        // 构造下载文件请求
        GetObjectRequest get = new GetObjectRequest(BUCKET, fileId);

        // 异步执行下载请求
        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {

                // 从返回的流中获取特定长度的数据
                long contentLength = result.getContentLength();
                if (contentLength > 0) {
                    // The whole object goes into one array, so its length must fit in an int.
                    int length = (int) contentLength;
                    byte[] buffer = new byte[length];
                    int readCount = 0;
                    // A read may return fewer bytes than requested, so the loop continues from
                    // readCount; e.g. 10,000 bytes might arrive as 8,192 and then 1,808.
                    while (readCount < contentLength) {
                        try {
                            int read = result.getObjectContent().read(buffer, readCount, length - readCount);
                            // -1 means the stream ended early; readCount stays short of length and
                            // the check below reports failure.
                            if (read < 0) {
                                break;
                            }
                            readCount += read;
                        } catch (Exception e) {
                            e.printStackTrace();
                            OSSLog.logInfo(e.toString());
                            break;
                        }
                    }
                    try {
                        // The stream is closed whether reading finished or broke off, before any
                        // result is reported.
                        result.getObjectContent().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 流提前结束或读取出错
                    if (readCount < length) {
                        mHandler.postDelayed(() -> {
                            if (callBack != null) {
                                callBack.onFailure("下载云文件失败！");
                            }
                        }, 200L);
                        return;
                    }
                    // 下载结果写入文件
                    try (FileOutputStream fout = new FileOutputStream(downloadFilePath)) {
                        // Reached only when every byte arrived; try-with-resources closes the file
                        // even when write throws.
                        fout.write(buffer);
                    } catch (Exception e) {
                        e.printStackTrace();
                        OSSLog.logInfo(e.toString());
                        mHandler.postDelayed(() -> {
                            if (callBack != null) {
                                callBack.onFailure("下载云文件到本地保存失败！");
                            }
                        }, 200L);
                        return;
                    }
                    // Success is posted only after the file has been fully written and closed.
                    mHandler.postDelayed(() -> {
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    }, 200L);
                }else{
                    // A content length of zero or less (empty or unknown) is treated as a failed
                    // download.
                    mHandler.postDelayed(() -> {
                        if (callBack != null) {
                            callBack.onFailure("下载云文件失败！");
                        }
                    }, 200L);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                String errorMsg = "请求异常！";
                // Same error-message mapping as uploads, with a service error overriding a client
                // error.
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    errorMsg = "客户端异常，请检查网络是否正常！";
                }
                if (serviceException != null) {
                    // 服务异常
                    logD(serviceException.getErrorCode());
                    logD(serviceException.getRequestId());
                    logD(serviceException.getHostId());
                    logD(serviceException.getRawMessage());
                    errorMsg = "服务端异常，请联系客服！";
                }
                String finalMsg = errorMsg;
                mHandler.postDelayed(() -> {
                    if (callBack != null) {
                        callBack.onFailure(finalMsg);
                    }
                }, 200L);
            }
        });
    }

    /**
     * Deletes an object only when the id is non-empty and existFile confirms it; existFile blocks,
     * so this runs on a background thread when called from delCloudFile.
     */
    public void deleteFile(String fileId, OssCallBack callBack){
        if((!TextUtils.isEmpty(fileId)) && existFile(fileId)) {
            // 构造删除请求
            DeleteObjectRequest delete = new DeleteObjectRequest(BUCKET, fileId);

            // 异步执行删除请求
            oss.asyncDeleteObject(delete, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
                @Override
                public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                    logD("success!");
                    mHandler.postDelayed(() -> {
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    }, 200L);
                }

                @Override
                public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // 请求异常
                    String errorMsg = "请求异常！";
                    if (clientException != null) {
                        // 本地异常如网络异常等
                        clientException.printStackTrace();
                        errorMsg = "客户端异常，请检查网络是否正常！";
                    }
                    if (serviceException != null) {
                        // 服务异常
                        logD(serviceException.getErrorCode());
                        logD(serviceException.getRequestId());
                        logD(serviceException.getHostId());
                        logD(serviceException.getRawMessage());
                        errorMsg = "服务端异常，请联系客服！";
                    }
                    String finalMsg = errorMsg;
                    mHandler.postDelayed(() -> {
                        if (callBack != null) {
                            callBack.onFailure(finalMsg);
                        }
                    }, 200L);
                }
            });
        }else{
            // An empty id, a missing object or a failed existence check all count as success,
            // delivered synchronously on the calling thread rather than posted like the other
            // outcomes.
            if(callBack != null){
                callBack.onSuccess();
            }
        }
    }

    /**
     * Overload with an empty exclusion list, so every referenced object is deleted.
     */
    public void delCloudFile(FileModel model, OssCallBack callBack){
        delCloudFile(model, new ArrayList<String>(), callBack);
    }

    /**
     * The backend record is removed first; storage objects are deleted only after a 200 response,
     * and a backend failure leaves every object in place.
     */
    public void delCloudFile(FileModel model, ArrayList<String> excludeFileIds, OssCallBack callBack){
        //不管什么都是先调接口
        RxHttp.postForm("api/bsCloudFile/delCloudFile")
                .add("appid", "YOUR_APP_ID")
                .add("userId", UserManager.getInstance().getUserId())
                .add("fileId", model.getFileId())
                .asClass(FileListModel.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResourceObserver<FileListModel>() {
                    @Override
                    public void onNext(FileListModel fileListModel) {
                        // callBack gets success as soon as the deletion thread starts, without
                        // waiting; the individual deletions use null callbacks, so their outcomes
                        // are dropped.
                        if(fileListModel.getCode() == 200) {
                            // existFile is a blocking network call, so the objects are deleted off the main thread
                            new Thread(() -> {
                            // The id field may hold several comma-separated ids, e.g. "a,b"
                            // deletes a and b separately; any id listed in excludeFileIds is
                            // skipped.
                            if (model.getFileId().contains(",")) {
                                String[] fileIds = model.getFileId().split(",");
                                for (String fileId : fileIds) {
                                    if (!excludeFileIds.contains(fileId))
                                        deleteFile(fileId, null);
                                }
                            } else {
                                if (!excludeFileIds.contains(model.getFileId()))
                                    deleteFile(model.getFileId(), null);
                            }
                            // The cover is deleted only when it has a non-empty id that is not in
                            // the exclusion list.
                            if((!TextUtils.isEmpty(model.getCoverFileId())) && ((!excludeFileIds.contains(model.getCoverFileId())))){
                                deleteFile(model.getCoverFileId(), null);
                            }
                            }).start();
                            if (callBack != null) {
                                callBack.onSuccess();
                            }
                        }else{
                            if (callBack != null) {
                                callBack.onFailure(fileListModel.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callBack != null) {
                            callBack.onFailure("删除失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Posts only fileId and the new name to the same endpoint addCloudFile uses; the backend
     * record changes and no storage object is touched.
     */
    public void renameFile(FileModel model, String newName, OssCallBack callBack){
        RxHttp.postForm("api/bsCloudFile/addCloudFile")
                .add("appid", "YOUR_APP_ID")
                .add("userId", UserManager.getInstance().getUserId())
                .add("fileId", model.getFileId())
                .add("fileName", newName)
                .asClass(FileListModel.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResourceObserver<FileListModel>() {
                    @Override
                    public void onNext(FileListModel fileListModel) {
                        // Code 200 means success; any other code passes the server message on, and
                        // transport errors give a fixed retry message.
                        if(fileListModel.getCode() == 200) {
                            if (callBack != null) {
                                callBack.onSuccess();
                            }
                        }else if (callBack != null) {
                            callBack.onFailure(fileListModel.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callBack != null) {
                            callBack.onFailure("修改失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Asynchronous head request: the object's metadata, such as size and content type, goes to
     * callBack on the main thread after 200 ms, and failures use the same message mapping as
     * uploads.
     */
    public void getFileMetadata(String fileId, OssMetadataCallBack callBack){
        // 创建HeadObjectRequest对象。
        HeadObjectRequest head = new HeadObjectRequest(BUCKET, fileId);

        // 异步执行head请求。
        oss.asyncHeadObject(head, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
            @Override
            public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
                logD("object Size: " + result.getMetadata().getContentLength());
                logD("object Content Type: " + result.getMetadata().getContentType());

                mHandler.postDelayed(() -> {
                    if (callBack != null) {
                        callBack.onSuccess(result.getMetadata());
                    }
                }, 200L);
            }

            @Override
            public void onFailure(HeadObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                String errorMsg = "请求异常！";
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    errorMsg = "客户端异常，请检查网络是否正常！";
                }
                if (serviceException != null) {
                    // 服务异常
                    logD(serviceException.getErrorCode());
                    logD(serviceException.getRequestId());
                    logD(serviceException.getHostId());
                    logD(serviceException.getRawMessage());
                    errorMsg = "服务端异常，请联系客服！";
                }
                String finalMsg = errorMsg;
                mHandler.postDelayed(() -> {
                    if (callBack != null) {
                        callBack.onFailure(finalMsg);
                    }
                }, 200L);
            }
        });
    }

    private void logD(String msg) {
        if(TextUtils.isEmpty(msg)){

        }
    }
}
