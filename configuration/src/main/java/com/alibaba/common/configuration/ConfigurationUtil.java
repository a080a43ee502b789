package com.alibaba.common.configuration;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationConverter;

/**
 * 增强Configuration的功能
 */
public class ConfigurationUtil {
	
	/**
	 * @Function 串行化Configuration
	 * 
	 * @param configuration
	 */
	public static String list(Configuration configuration) {
		// list flushes the PrintWriter before returning, so the StringWriter already holds every
		// line when toString is called.
		StringWriter out = new StringWriter();
		list(configuration, new PrintWriter(out));
		return out.toString();
	}
	
	/**
	 * @Function 串行化Configuration
	 * 
	 * @param configuration
	 * @param out
	 * @param encoding 输出的编码, 不支持时使用默认编码
	 */
	public static void list(Configuration configuration, OutputStream out, String encoding) {
		try {
			// If the encoding name is unsupported, output falls back to the platform default
			// charset instead of failing.
			list(configuration, new PrintWriter(new OutputStreamWriter(out, encoding)));
		} catch (UnsupportedEncodingException e) {
			list(configuration, new PrintWriter(out));
		}
	}
	
	/**
	 * Writes one "key => value" line per key, in the order the configuration's iterator returns
	 * them. The writer is flushed but not closed, so the caller still owns it.
	 */
	public static void list(Configuration configuration, PrintWriter out) {
		Iterator keys = configuration.getKeys();
		while (keys.hasNext()) {
			String key = (String)keys.next();
			Object value = configuration.getProperty(key);
			out.println(key + " => " + value);
		}
		out.flush();
	}
	
	/**
	 * @Function 合并两个Configuration
	 * 
	 * @param to 合并到的Configuration
	 * @param from 被合并的Configuration
	 */
	public static void merge(Configuration to, Configuration from) {
		merge(to, from, null);
	}
	
	/**
	 * @Function 合并两个Configuration
	 * 
	 * @param to
	 * @param from
	 * @param prefix
	 */
	public static void merge(Configuration to, Configuration from, String prefix) {
		// Copies every key of from into to. With prefix "db", key "url" is stored as "db.url". A
		// null prefix keeps keys unchanged.
		Iterator keys = from.getKeys();
		while (keys.hasNext()) {
			String fromKey = (String)keys.next();
			String toKey = fromKey;
			if (prefix != null) {
				toKey = prefix + "." + fromKey;
			}
			// setProperty replaces any existing value under toKey, so on a duplicate key the value
			// from from wins.
			to.setProperty(toKey, from.getProperty(fromKey));
		}
	}
	
	/**
	 * @Function 实现了{@link Properties}和{@link Configuration}的转换
	 * 
	 * @param properties
	 */
	public static Configuration getConfiguration(Properties properties) {
		return ConfigurationConverter.getConfiguration(properties);
	}
	
	/**
	 * @Function 实现了{@link ExtendedProperties}和{@link Configuration}的转换
	 * 
	 * @param extendedProperties
	 */
	public static Configuration getConfiguration(ExtendedProperties extendedProperties) {
		return ConfigurationConverter.getConfiguration(extendedProperties);
	}
	
	/**
	 * @Function 实现了{@link ExtendedProperties}和{@link Configuration}的转换
	 * 
	 * @param configuration
	 */
	public static ExtendedProperties getExtendedProperties(Configuration configuration) {
		return ConfigurationConverter.getExtendedProperties(configuration);
	}
	
	/**
	 * @Function 实现了{@link Map}和{@link Configuration}的转换
	 * 
	 * @param configuration
	 */
	public static Map getMap(Configuration configuration) {
		return ConfigurationConverter.getMap(configuration);
	}
	
	/**
	 * @Function 实现了{@link Properties}和{@link Configuration}的转换
	 * 
	 * @param configuration
	 */
	public static Properties getProperties(Configuration configuration) {
		return ConfigurationConverter.getProperties(configuration);
	}
}
