// Stand-in for the LoggingInterceptor library (com.ihsanbal.logging): builds OkHttp's own
// HttpLoggingInterceptor (com.squareup.okhttp3:logging-interceptor) at the chosen level.
package com.ihsanbal.logging

import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

enum class Level { NONE, BASIC, HEADERS, BODY }

class LoggingInterceptor private constructor() {
    class Builder {
        private var level = Level.BASIC

        fun setLevel(level: Level) = apply { this.level = level }

        fun build(): Interceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.valueOf(level.name))
    }
}
