/*
 * Handles the root configuration element. It pushes a new configuration onto the digester, a
 * CompositeConfiguration unless createConfiguration is overridden, then runs the body so nested
 * include tags can find it there. Nothing is popped here.
 */
package com.alibaba.common.configuration.tag;

import com.alibaba.common.configuration.digester.Digester;
import com.alibaba.common.configuration.jelly.JellyDigesterUtil;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.XMLOutput;

/**
 * Configuration tag
 * Corresponds to &lt;configuration&gt; tag in xml.
 */
public class ConfigurationTag extends PropertyTag {
    public ConfigurationTag() {
    }

    public void doTag(XMLOutput output) throws JellyTagException {
        Digester digester = JellyDigesterUtil.getDigester(this);
        digester.pushObject(createConfiguration());
        invokeBody(output);
    }    

    protected Configuration createConfiguration() {
        return new CompositeConfiguration();
    }
}
