// Stand-in for ByteDance AppLog's ILogger (ad SDK): where AppLog writes its log lines.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}
