/*
 * Builds and logs one monitor message per event. Callers chain className, methodName, and
 * optionally key and exception, then call send. For a success, send writes an info line ending in
 * the success marker; for a failure, it writes an error line with the exception. The logger is a
 * static field shared by all builders and is set once by initClient.
 */
package com.jd.jr.aks.security.monitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>Description:</b>
 *
 * <p>
 * 监控消息构建器：每个事件(成功或异常)发送一条消息
 * </p>
 *
 * <p>
 * The monitor client is a logger of its own, set up by {@link #initClient()}. Before that,
 * {@link #send()} sends nothing.
 */
public class MonitorMessageBuilder {

    private static volatile Logger client;

    private String className;
    private String methodName;
    private String key;
    private Throwable exception;

    /**
     * 初始化监控客户端
     */
    public static synchronized void initClient() {
        if (client == null) {
            client = LoggerFactory.getLogger(MonitorMessageBuilder.class.getName());
        }
    }

    public MonitorMessageBuilder className(String className) {
        this.className = className;
        return this;
    }

    public MonitorMessageBuilder methodName(String methodName) {
        this.methodName = methodName;
        return this;
    }

    public MonitorMessageBuilder key(String key) {
        this.key = key;
        return this;
    }

    public MonitorMessageBuilder exception(Throwable exception) {
        this.exception = exception;
        return this;
    }

    /**
     * 发送监控消息
     */
    public void send() {
        // The volatile field is read once into a local, so the null check and the logging below
        // use the same logger.
        Logger monitor = client;
        if (monitor == null) {
            return;
        }
        // For example, className "AesCipher" with methodName "constructor()" and no key gives the
        // tag followed by "AesCipher.constructor()", with no key part.
        String message = "[AKS CONFIG SECURITY:1.2.3] " + className + "." + methodName
                + (key == null ? "" : " key=" + key);
        if (exception == null) {
            monitor.info(message + " 成功");
        } else {
            monitor.error(message + " 失败: " + exception);
        }
    }
}
