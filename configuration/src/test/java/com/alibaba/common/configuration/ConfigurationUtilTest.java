/*
 * Checks ConfigurationUtil on a two-key configuration in which a is a string and b is a list:
 * listing as text or into a stream, merging with and without a key prefix, and converting to and
 * from Properties, ExtendedProperties and Map.
 */
package com.alibaba.common.configuration;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.junit.Test;

public class ConfigurationUtilTest {
	
	/**
	 * The listing is expected to end each line with the platform separator, so the expected text
	 * is built from it.
	 */
	private static final String EOL = System.getProperty("line.separator");
	
	private Configuration create() {
		Configuration configuration = new BaseConfiguration();
		configuration.addProperty("a", "1");
		configuration.addProperty("b", Arrays.asList(new String[] {"x", "y"}));
		return configuration;
	}
	
	// job 8: configuration utilities
	@Test
	public void listsKeysAndValues() throws Exception {
		// Each key prints as "key => value", and the list b prints in its toString form, [x, y].
		String expected = "a => 1" + EOL + "b => [x, y]" + EOL;
		assertEquals(expected, ConfigurationUtil.list(create()));
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An unknown encoding name is still expected to produce the listing, which the test reads
		// back in the default charset.
		ConfigurationUtil.list(create(), out, "no-such-encoding");
		assertEquals(expected, out.toString());
	}
	
	@Test
	public void mergesWithAndWithoutPrefix() {
		Configuration to = new BaseConfiguration();
		to.addProperty("a", "old");
		// The merge overwrites the existing a, which was old, with 1; the prefixed merge then puts
		// b under p.b.
		ConfigurationUtil.merge(to, create());
		ConfigurationUtil.merge(to, create(), "p");
		assertEquals("1", to.getProperty("a"));
		assertEquals(Arrays.asList(new String[] {"x", "y"}), to.getList("p.b"));
	}
	
	@Test
	public void convertsToAndFromPropertiesAndMaps() {
		Properties properties = ConfigurationUtil.getProperties(create());
		assertEquals("1", properties.getProperty("a"));
		assertEquals("1", ConfigurationUtil.getConfiguration(properties).getString("a"));
		
		ExtendedProperties extendedProperties = ConfigurationUtil.getExtendedProperties(create());
		assertEquals(Arrays.asList(new String[] {"x", "y"}), extendedProperties.getVector("b"));
		assertEquals(Arrays.asList(new String[] {"x", "y"}),
				ConfigurationUtil.getConfiguration(extendedProperties).getList("b"));
		
		Map map = ConfigurationUtil.getMap(create());
		assertEquals("1", map.get("a"));
	}
}
