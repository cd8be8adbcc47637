/*
 * One file-picker item, whose type defaults to image and whose size and time are text.
 */
package com.rendarix.mone.entity

class PickerFileModel {

    var type = Params.pickerImage

    var name = ""

    var time = ""

    var size = ""

    var path = ""

}
