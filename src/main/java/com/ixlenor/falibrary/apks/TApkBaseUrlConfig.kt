/*
 * Backend base URLs per variant; baseUrl is mutable and shared process-wide.
 */
package com.ixlenor.falibrary.apks

enum class TApkBaseUrlConfig(var baseUrl:String) {
    MAIN("http://test.backend.example:8080/"),
    WHOLESALE05("http://test.backend.example:8080/"),
}
