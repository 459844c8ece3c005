/*
 * Callback interface that receives one log message string per write call.
 */
package com.garverix.baidu.utils;

public interface LogSink {
    void write(String message);
}
