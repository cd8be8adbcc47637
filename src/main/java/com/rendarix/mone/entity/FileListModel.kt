package com.rendarix.mone.entity

/**
 * Reply of the cloud file endpoints; only getUserFileList fills data.
 */
class FileListModel {
    var code = 0
    var msg = ""
    var data = FileDataModel()
}
