/*
 * Command-line entry that parses --key=value and -flag arguments into a Properties object,
 * requires an input value, and prints the AesCipher encryption of that input, using the given
 * password when one is supplied. Any failure, including a help flag, prints the stack trace and
 * the usage text, and the process then exits with status 0 either way.
 */
package com.jd.jr.aks.security;

import com.jd.jr.aks.security.crypto.AesCipher;

import java.util.Properties;

/**
 * 安全加密器</br>
 * 数据进行AES加密</br>
 * 
 * <pre>
 * Usage: java -cp aks-spring-config-security.jar com.jd.jr.aks.security.CLI --input=&quot;your input&quot; --password=&quot;your password&quot;
 * </pre>
 *
 */
public class CLI {
    /**
     * Keys that getArgs must find after parsing, otherwise it throws with the missing name.
     */
    private static final String[] REQUIRED_ARGUMENTS = new String[] { "input" }; // 必须参数
    private static final String[] OPTIONAL_ARGUMENTS = new String[] { "password" }; // 可选参数

    private CLI() {
    }

    public static void main(String[] args) {
        try {
            Properties prop = getArgs(args);
            AesCipher cipher = new AesCipher();
            String password = prop.getProperty("password");
            // Picks the one-argument encrypt overload when no --password was given, otherwise the
            // overload that takes the password.
            if (password == null) {
                System.out.println(cipher.encrypt(prop.getProperty("input")));
            } else {
                System.out.println(cipher.encrypt(prop.getProperty("input"), password));
            }
        } catch (Exception e) {
            e.printStackTrace();
            usage();
        }
        // Reached after success and after the catch alike, so the exit status is 0 even when
        // parsing or encryption failed.
        System.exit(0);
    }

    private static void usage() {
        System.out.println("Usage: java -cp aks-spring-config-security.jar com.jd.jr.aks.security.CLI --input=\"your input\" --password=\"your password\"");
    }

    private static Properties getArgs(final String[] args) {
        Properties prop = new Properties();
        for (String arg : args) {
            // A help flag is signalled by throwing, so main's catch prints the trace and the usage
            // line.
            if (arg.equals("--help") || arg.equals("-h")) {
                throw new RuntimeException();
            }
            // Splits at the first '=': --input=a=b yields key input and value a=b, while an
            // argument like --x without '=' is skipped.
            if (arg.startsWith("--") && arg.contains("=")) {
                int index = arg.indexOf("=");
                String key = arg.substring(2, index);
                String value = arg.substring(index + 1);
                prop.setProperty(key, value);
            } else if (!arg.startsWith("--") && arg.startsWith("-")) {
                prop.setProperty(arg.substring(1), "true");
            }
        }
        for (String name : REQUIRED_ARGUMENTS) {
            if (!prop.containsKey(name)) {
                throw new RuntimeException(name + " not found.");
            }
        }
        return prop;
    }

}
