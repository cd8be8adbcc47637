/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.rendarix.mone.loginAndVip.model

class UserRefreshEvent
