package com.jd.jsf.gd.config;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * STAND-IN for the JSF RPC client's ConsumerConfig (the maker's library, served by no registry):
 * the members that the library calls. {@link #refer()} gives a client of the interface that talks
 * over TCP to the first reachable host:port of the url; there is no registry, no alias group and
 * no heartbeat.
 */
public class ConsumerConfig<T> {

    private static final int TIMEOUT_MILLIS = 3000;

    private String interfaceId;
    private String url;

    public void setInterfaceId(String interfaceId) {
        this.interfaceId = interfaceId;
    }

    /**
     * A comma-separated list of jsf://host:port.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setAlias(String alias) {
    }

    public void setProtocol(String protocol) {
    }

    public void setRegister(boolean register) {
    }

    public void setSubscribe(boolean subscribe) {
    }

    public void setHeartbeat(int heartbeat) {
    }

    /**
     * Fails when no host of the url accepts a connection.
     */
    @SuppressWarnings("unchecked")
    public T refer() throws Exception {
        Class<?> type = Class.forName(interfaceId);
        InetSocketAddress provider = null;
        for (String node : url.split(",")) {
            URI uri = URI.create(node.trim());
            InetSocketAddress address = new InetSocketAddress(uri.getHost(), uri.getPort());
            try (Socket socket = new Socket()) {
                socket.connect(address, TIMEOUT_MILLIS);
                provider = address;
                break;
            } catch (Exception e) {
                // try the next node
            }
        }
        if (provider == null) {
            throw new IllegalStateException("no provider of " + interfaceId + " reachable at " + url);
        }
        final InetSocketAddress address = provider;
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? method.invoke(this, args) : call(address, method, args));
    }

    private static Object call(InetSocketAddress address, Method method, Object[] args) throws Throwable {
        try (Socket socket = new Socket()) {
            socket.connect(address, TIMEOUT_MILLIS);
            socket.setSoTimeout(TIMEOUT_MILLIS);
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject(method.getName());
            out.writeObject(method.getParameterTypes());
            out.writeObject(args);
            out.flush();
            Object reply = new ObjectInputStream(socket.getInputStream()).readObject();
            if (reply instanceof Throwable) {
                throw (Throwable) reply;
            }
            return reply;
        }
    }
}
