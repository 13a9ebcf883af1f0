// Stand-in for the Xiaomi MiPush SDK (not served): the logger interface the app hands to the SDK.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
