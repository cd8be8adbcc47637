/*
 * Returns every match of a regex in a string, in order.
 */
package com.rendarix.mone.adapter

import java.util.regex.Pattern

/**
 * 类说明：正则匹配
 */
fun extractByRegex(input: String, regexPattern: String): MutableList<String> {
    val pattern = Pattern.compile(regexPattern) // 创建pattern
    val matcher = pattern.matcher(input) // pattern的matcher()方法获取 matcher 对象
    val matches: MutableList<String> = arrayListOf<String>()
    // Each find() resumes after the previous match, and group(0) is the whole match; no matches
    // gives an empty list.
    while (matcher.find()) {
        matcher.group(0)?.let { matches.add(it) }
    }
    return matches
}
