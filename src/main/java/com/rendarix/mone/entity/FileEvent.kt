package com.rendarix.mone.entity

/**
 * Asks the cloud file lists to reload. type is the comma list of file types the change concerns;
 * an empty status matches every list.
 */
class FileEvent(val type: String, val status: String = "")
