/*
 * Connects the Activity Result API to MediaPickerActivity: createIntent passes the maximum count
 * as an extra, and parseResult turns the list the screen returns into a MediaPickerResult.
 */
package com.zendarel.media.picker.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.zendarel.media.picker.MediaPickerActivity
import com.zendarel.media.picker.model.MediaModel
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.MediaPickerResult

/**
 * Opens the picker screen and reads back the pictures it returns.
 */
class MediaPickerContract : ActivityResultContract<MediaPickerParameter, MediaPickerResult>() {

    override fun createIntent(context: Context, input: MediaPickerParameter): Intent {
        return Intent(context, MediaPickerActivity::class.java).putExtra(MediaPickerActivity.EXTRA_MAX, input.maxCount)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): MediaPickerResult {
        @Suppress("DEPRECATION")
        val data = if (resultCode == Activity.RESULT_OK) intent?.getParcelableArrayListExtra<MediaModel>(MediaPickerActivity.EXTRA_DATA) else null
        // A cancelled result, a missing intent or a missing extra all give null here, which
        // becomes an empty list, so isPicker reads false.
        return MediaPickerResult(data ?: arrayListOf())
    }
}
