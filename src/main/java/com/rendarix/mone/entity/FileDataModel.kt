/*
 * Holds one page of a paged file listing: page counters plus the FileModel records on that page.
 */
package com.rendarix.mone.entity

class FileDataModel {

    /**
     * current : 0
     * records : [{"fileId":"l051bfyfsjv","fileName":"9983f168b9bc7d7b8bdb91925ebd705bfcaf4626edbf76ed423df637b7f1b3dd.png","filePath":""}]
     * pages : 0
     * size : 0
     */

    var current = 0
    var pages = 0
    var size = 0
    var records = arrayListOf<FileModel>()

}
