package com.alibaba.common.configuration.example;

import com.alibaba.common.configuration.ConfigurationLoader;
import com.alibaba.common.configuration.ConfigurationUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.Configuration;

/**
 * Loads the configuration file named by the first argument, with any further name=value
 * arguments as initial variables, and prints its keys and values.
 */
public class Main {
	
	public static void main(String[] args) throws Exception {
		Map variables = new HashMap();
		for (int i = 1; i < args.length; i++) {
			int idx = args[i].indexOf('=');
			variables.put(args[i].substring(0, idx), args[i].substring(idx + 1));
		}
		Configuration configuration = (Configuration)new ConfigurationLoader().parse(new File(args[0]), variables);
		System.out.print(ConfigurationUtil.list(configuration));
	}
	
}
