/*
 * Event carrying a type string that may be null.
 */
package com.rendarix.mone.entity

class SignLibEvent(val type: String?)
