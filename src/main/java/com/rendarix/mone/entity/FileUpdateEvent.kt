/*
 * Pairs an integer kind code with the FileModel it concerns.
 */
package com.rendarix.mone.entity

class FileUpdateEvent(val type: Int, val model: FileModel)
