package com.wangyin.key.server;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the AKS key service, a server that cannot be had here. It listens on a port of
 * this machine (loopback), holds alias = 16-byte AES key (Base64) from a properties file, and
 * answers the calls that {@link com.jd.jsf.gd.config.ConsumerConfig#refer()} sends: one call per
 * connection, the reply being the result or the exception.
 *
 * <pre>
 * Usage: java -cp target/classes com.wangyin.key.server.KeyServer PORT KEYS_FILE
 * </pre>
 */
public class KeyServer implements JSFCryptoDistanceService {

    private final Properties keys;

    public KeyServer(Properties keys) {
        this.keys = keys;
    }

    /**
     * Decrypts Base64 AES/ECB/PKCS5Padding ciphertext, the form that the CLI makes with the
     * alias's key as its password.
     */
    @Override
    public byte[] decrypt(String appId, String aliasName, String ciphertext) {
        if (aliasName == null) {
            return new byte[0];
        }
        String key = keys.getProperty(aliasName);
        if (key == null) {
            throw new IllegalArgumentException("unknown alias: " + aliasName);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"));
            return cipher.doFinal(Base64.getDecoder().decode(ciphertext));
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot decrypt under alias " + aliasName + ": " + e);
        }
    }

    /**
     * Starts serving on 127.0.0.1:port; closing the returned socket stops it.
     */
    public static ServerSocket start(int port, Properties keys) throws Exception {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final KeyServer service = new KeyServer(keys);
        new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    service.answer(socket);
                } catch (Exception e) {
                    // a connection that sent no call (a reachability check) or a closed server
                }
            }
        }, "aks-key-server").start();
        return server;
    }

    private void answer(Socket socket) throws Exception {
        ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
        String method = (String) in.readObject();
        Class<?>[] types = (Class<?>[]) in.readObject();
        Object[] args = (Object[]) in.readObject();
        Object reply;
        try {
            reply = JSFCryptoDistanceService.class.getMethod(method, types).invoke(this, args);
        } catch (InvocationTargetException e) {
            reply = e.getCause();
        }
        ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
        out.writeObject(reply);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        Properties keys = new Properties();
        try (InputStream stream = new FileInputStream(args[1])) {
            keys.load(stream);
        }
        start(Integer.parseInt(args[0]), keys);
        System.out.println("AKS key server stand-in on 127.0.0.1:" + args[0] + ", aliases " + keys.stringPropertyNames());
    }
}
