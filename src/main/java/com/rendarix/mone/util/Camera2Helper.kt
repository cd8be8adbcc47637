package com.rendarix.mone.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface
import android.view.TextureView
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Camera2 document camera: opens the back camera, previews it on the TextureView, switches the
 * torch and takes JPEG pictures, which SavePictureTask stores (cropped by mCropTop/mCropBottom)
 * on the camera thread before reporting to mSavePictureListner on the UI thread.
 */
class Camera2Helper(val mActivity: Activity, private val mTextureView: TextureView) {

    interface SavePictureListner {
        fun onSavePictureSuccess(path: String)
        fun onSavePictureFail()
    }

    var mSavePictureListner: SavePictureListner? = null
        private set

    /** Screen pixels hidden above the preview (the top bar); cut off the saved picture. */
    var mCropTop = 0
        private set

    /** Screen pixels hidden below the preview (the bottom panel); cut off the saved picture. */
    var mCropBottom = 0
        private set

    private val mCameraManager = mActivity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private var mThread: HandlerThread? = null
    private var mHandler: Handler? = null
    private var mCameraId = ""
    private var mSensorOrientation = 90
    private var mCamera: CameraDevice? = null
    private var mSession: CameraCaptureSession? = null
    private var mImageReader: ImageReader? = null
    private var mPreviewRequest: CaptureRequest.Builder? = null
    private var mFlashOpen = false

    init {
        // The camera opens as soon as the preview surface exists.
        mTextureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) = openCamera()
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
            // The preview target is gone (the screen went to the background): the camera is
            // opened again when a new surface arrives.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                releaseCamera()
                return true
            }
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
        openCamera()
    }

    fun setSavePictureListner(listener: SavePictureListner) {
        mSavePictureListner = listener
    }

    fun setCropTop(top: Int) {
        mCropTop = top
    }

    fun setCropBottom(bottom: Int) {
        mCropBottom = bottom
    }

    /**
     * (Re)opens the back camera; does nothing while the preview surface or the camera permission
     * is missing, or when the device has no camera.
     */
    @SuppressLint("MissingPermission")
    fun openCamera() {
        if (!mTextureView.isAvailable) return
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return
        releaseCamera()
        try {
            val ids = mCameraManager.cameraIdList
            mCameraId = ids.firstOrNull {
                mCameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
            } ?: ids.firstOrNull() ?: return
            val characteristics = mCameraManager.getCameraCharacteristics(mCameraId)
            mSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90
            val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: return
            // The picture takes the shape of the view, so the crop margins in screen pixels fit it.
            val viewWidth = mTextureView.width.takeIf { it > 0 } ?: mActivity.resources.displayMetrics.widthPixels
            val viewHeight = mTextureView.height.takeIf { it > 0 } ?: mActivity.resources.displayMetrics.heightPixels
            val pictureSize = closestSize(map.getOutputSizes(ImageFormat.JPEG), ratio(viewWidth, viewHeight), Int.MAX_VALUE) ?: return
            val previewSize = closestSize(map.getOutputSizes(SurfaceTexture::class.java), ratio(pictureSize.width, pictureSize.height), 1920) ?: return
            mImageReader = ImageReader.newInstance(pictureSize.width, pictureSize.height, ImageFormat.JPEG, 2).apply {
                setOnImageAvailableListener({ reader ->
                    val image = reader.acquireNextImage() ?: return@setOnImageAvailableListener
                    val buffer = image.planes[0].buffer
                    val bytes = ByteArray(buffer.remaining())
                    buffer.get(bytes)
                    image.close()
                    // Runs here, on the camera thread.
                    SavePictureTask(upright(bytes), this@Camera2Helper).invoke()
                }, handler())
            }
            mTextureView.surfaceTexture?.setDefaultBufferSize(previewSize.width, previewSize.height)
            // Fit the width and keep the shape: the preview grows downwards from the top.
            val shownHeight = viewWidth.toFloat() * max(previewSize.width, previewSize.height) / min(previewSize.width, previewSize.height)
            mTextureView.setTransform(Matrix().apply { setScale(1f, shownHeight / viewHeight) })
            mCameraManager.openCamera(mCameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    // Released while opening: close again.
                    if (mImageReader == null) {
                        camera.close()
                        return
                    }
                    mCamera = camera
                    startPreview()
                }

                override fun onDisconnected(camera: CameraDevice) {
                    camera.close()
                    mCamera = null
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    camera.close()
                    mCamera = null
                }
            }, handler())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Devices may answer JPEG_ORIENTATION with an EXIF tag instead of turned pixels; SavePictureTask
     * crops the decoded pixels, so such a picture is turned here first.
     */
    private fun upright(bytes: ByteArray): ByteArray {
        val degrees = runCatching { ExifInterface(ByteArrayInputStream(bytes)).rotationDegrees }.getOrDefault(0)
        if (degrees == 0) return bytes
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return bytes
        val turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
        return ByteArrayOutputStream().also { turned.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()
    }

    private fun ratio(width: Int, height: Int) = max(width, height).toFloat() / min(width, height)

    /** The largest size not wider than maxWidth whose shape is nearest to ratio. */
    private fun closestSize(sizes: Array<Size>?, ratio: Float, maxWidth: Int): Size? {
        return sizes?.filter { max(it.width, it.height) <= maxWidth }
            ?.minWithOrNull(compareBy({ (abs(ratio(it.width, it.height) - ratio) * 100).toInt() }, { -it.width.toLong() * it.height }))
    }

    private fun startPreview() {
        val camera = mCamera ?: return
        val reader = mImageReader ?: return
        val surface = Surface(mTextureView.surfaceTexture ?: return)
        try {
            mPreviewRequest = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                addTarget(surface)
                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            }
            camera.createCaptureSession(listOf(surface, reader.surface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    mSession = session
                    updatePreview()
                }

                override fun onConfigureFailed(session: CameraCaptureSession) {}
            }, handler())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun flashMode() = if (mFlashOpen) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF

    private fun updatePreview() {
        val request = mPreviewRequest ?: return
        try {
            request.set(CaptureRequest.FLASH_MODE, flashMode())
            mSession?.setRepeatingRequest(request.build(), null, mHandler)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Switches the torch; callback gets the state reached (always false without a flash unit).
     */
    fun flash(open: Boolean, callback: (Boolean) -> Unit) {
        val hasFlash = mCameraId.isNotEmpty() && runCatching {
            mCameraManager.getCameraCharacteristics(mCameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
        }.getOrDefault(false)
        mFlashOpen = open && hasFlash
        updatePreview()
        callback(mFlashOpen)
    }

    /**
     * Takes one JPEG picture; without a running camera the listener hears of a failure at once.
     */
    fun takePic() {
        val camera = mCamera
        val session = mSession
        val reader = mImageReader
        if (camera == null || session == null || reader == null) {
            mSavePictureListner?.onSavePictureFail()
            return
        }
        try {
            val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
                addTarget(reader.surface)
                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                set(CaptureRequest.FLASH_MODE, flashMode())
                // Upright in the screen's current rotation (back camera).
                @Suppress("DEPRECATION")
                val displayDegrees = mActivity.windowManager.defaultDisplay.rotation * 90
                set(CaptureRequest.JPEG_ORIENTATION, (mSensorOrientation - displayDegrees + 360) % 360)
            }
            session.capture(request.build(), null, mHandler)
        } catch (e: Exception) {
            e.printStackTrace()
            mSavePictureListner?.onSavePictureFail()
        }
    }

    fun releaseCamera() {
        mSession?.close()
        mSession = null
        mCamera?.close()
        mCamera = null
        mImageReader?.close()
        mImageReader = null
        mPreviewRequest = null
    }

    fun releaseThread() {
        mThread?.quitSafely()
        mThread = null
        mHandler = null
    }

    private fun handler(): Handler {
        return mHandler ?: HandlerThread("Camera2Helper").let { thread ->
            thread.start()
            mThread = thread
            Handler(thread.looper).also { mHandler = it }
        }
    }
}
