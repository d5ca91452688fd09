/*
 * Decrypts property values that carry the configured encryption markers, driven by mode, prefix
 * and suffix settings taken from the properties themselves and stored in EnvMode. The bulk
 * decrypt(Properties) sets that shared mode first and then calls the per-value decrypt for every
 * key, and the per-value method reads the mode, prefix and suffix back from EnvMode. Results are
 * reported through MonitorMessageBuilder, and any failed key makes the bulk call throw
 * FailFastException. The load methods parse a stream into a fresh Properties, decrypt it, then
 * merge it into the target.
 */
package com.jd.jr.aks.security;

import com.jd.jr.aks.security.configuration.EnvMode;
import com.jd.jr.aks.security.crypto.CipherFactory;
import com.jd.jr.aks.security.crypto.Decryption;
import com.jd.jr.aks.security.exception.DecryptException;
import com.jd.jr.aks.security.exception.FailFastException;
import com.jd.jr.aks.security.monitor.MonitorMessageBuilder;
import com.jd.jr.aks.security.utils.StringsX;
import com.jd.jr.aks.security.utils.Verifys;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>PropertiesLoader</code>.驱动解密工具抽象类.
 * 
 * <ul>
 * <li>通过 <code>aks.config.security.prefix</code> 和 <code>aks.config.security.suffix</code> 指定加密前后缀</li>
 * </ul>
 *
 */

public abstract class PropertiesLoader {

	private static final Logger LOGGER = LoggerFactory.getLogger(PropertiesLoader.class.getName());

	/**
	 * 加载先行配置文件
	 * 
	 * @param reader reader
	 * @throws java.io.IOException 读文件异常
	 */
	public static void load(final Reader reader, final Properties props)
			throws IOException {
		// Decrypting a separate copy before putAll means props only receives processed values, and
		// if decryption throws, props is left unchanged.
		Properties loaded = new Properties();
		loaded.load(reader);
		decrypt(loaded);
		props.putAll(loaded);
	}

	/**
	 * 加载先行配置文件
	 * 
	 * @param inputStream inputStream
	 * @throws java.io.IOException 读文件异常
	 */
	public static void load(final InputStream inputStream, final Properties props)
			throws IOException {
		// Same flow as the Reader overload, for byte streams.
		Properties loaded = new Properties();
		loaded.load(inputStream);
		decrypt(loaded);
		props.putAll(loaded);
	}

	/**
	 * 批量解密<code>props</code>中每一个有加密标识的值
	 *
	 * @param props 待解密属性
	 */
	static void decrypt(final Properties props) {
		// Null or empty input returns before EnvMode is touched, so whatever mode was set earlier
		// stays in effect.
		if (props == null || props.size() == 0) {
			return;
		}

		String mode = props.getProperty(EnvMode.MODE_KEY);
		String prefix = props.getProperty(EnvMode.PREFIX_KEY);
		String suffix = props.getProperty(EnvMode.SUFFIX_KEY);
		// Hands this batch's mode, prefix and suffix to the shared EnvMode, which the per-value
		// decrypt reads for every key below.
		EnvMode.set(mode, prefix, suffix);

		if (EnvMode.get() == EnvMode.OFF) {
			return;
		}

		// Collects failed keys; the loop keeps going so every failure in the batch is reported
		// together.
		List<String> fails = new ArrayList<String>(props.size());

		final Decryption cipher = CipherFactory.getInstance();
		for (String key : props.stringPropertyNames()) {
			try {

				// Each value is overwritten with the per-value result, which is the original value
				// when it needs no decryption.
				props.setProperty(key, decrypt(key, props.getProperty(key), cipher));
			} catch (DecryptException e) {
				fails.add(key);

			}
		}
		// Any failure aborts the whole batch: the key list is logged, sent to monitoring and
		// thrown; on success one monitoring message is sent for the batch.
		if (fails.size() != 0) {
			LOGGER.error("[AKS CONFIG SECURITY:1.2.3] 解密失败: " + fails);
			FailFastException fe = new FailFastException("[AKS CONFIG SECURITY:1.2.3] 解密失败: " + fails);

			new MonitorMessageBuilder()
					.className("PropertiesLoader")
					.methodName("decrypt(P)")
					.exception(fe)
					.send();

			throw fe;
		}
		new MonitorMessageBuilder()
				.className("PropertiesLoader")
				.methodName("decrypt(P)")
				.send();

	}

	/**
	 * 逐对解密<code>Properties</code>配置集合中的每一个元素，并覆盖之.
	 * 
	 * @param key   键
	 * @param value 值
	 * @return 有可能传入的值没有加密，也能进行解析
	 */
	static String decrypt(final String key, final String value, final Decryption cipher)
			throws DecryptException {

		String prefix = EnvMode.prefix();
		String suffix = EnvMode.suffix();

		if (EnvMode.get() == EnvMode.OFF) {
			return value;
		}

		// Keys listed in EnvMode.buildinKeys are returned as they are and never decrypted.
		if (EnvMode.buildinKeys.contains(key)) {
			return value;
		}

		/*
		 * 不可能是加密值，原样返回
		 */
		if (!Verifys.maybe(prefix, value, suffix)) {
			return value;
		}

		/*
		 * 值提取加密内容
		 */
		String infix = StringsX.infix(prefix, value, suffix);

		/*
		 * 不是Base64编码串：未配置前后缀时原样返回，否则视为解密失败
		 */
		if (Verifys.notBase64(infix)) {

			// Without markers there is nothing showing the value was meant to be encrypted, so it
			// is kept as plain text.
			if (StringsX.isEmpty(prefix) && StringsX.isEmpty(suffix)) {
				return value;
			}

			LOGGER.error("[AKS CONFIG SECURITY:1.2.3] 解密失败: " + key);
			DecryptException de = new DecryptException("[AKS CONFIG SECURITY:1.2.3] 解密失败: " + key);

			new MonitorMessageBuilder()
					.className("PropertiesLoader")
					.methodName("decrypt(S,S,D)")
					.key(key)
					.exception(de)
					.send();

			throw de;
		}

		/*
		 * 开始解密
		 */
		try {
			// Success is logged and reported by key only; the plaintext itself is not logged.
			String plaintext = cipher.decrypt(infix);
			LOGGER.info("[AKS CONFIG SECURITY:1.2.3] 解密成功: " + key);

			new MonitorMessageBuilder()
					.className("PropertiesLoader")
					.key(key)
					.methodName("decrypt(S,S,D)")
					.send();

			return plaintext;
		} catch (DecryptException e) {
			// Same rule as the Base64 check: without markers a failed decryption means the value
			// was plain text; with markers the exception is reported and rethrown for the caller
			// to collect.
			if (StringsX.isEmpty(prefix) && StringsX.isEmpty(suffix)) {
				return value;
			}
			LOGGER.error("[AKS CONFIG SECURITY:1.2.3] 解密失败: " + key);

			new MonitorMessageBuilder()
					.className("PropertiesLoader")
					.key(key)
					.methodName("decrypt(S,S,D)")
					.exception(e)
					.send();

			throw e;
		}
	}
}
