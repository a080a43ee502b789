/*
 * Maps the configuration, property, value and include element names to their tag classes; this
 * library also builds them whenever no context object supplies another library.
 */
package com.alibaba.common.configuration.tag;

import com.alibaba.common.configuration.jelly.tag.DynamicTagLibrary;

/**
 * Configuration tag library
 */
public class ConfigurationTagLibrary extends DynamicTagLibrary {
    /**
     * Creates a new instance. 
     */
    public ConfigurationTagLibrary() {
        registerTag("configuration", ConfigurationTag.class);
        registerTag("property", PropertyTag.class);
        registerTag("value", PropertyValueTag.class);
        registerTag("include", IncludeTag.class);
    }
}
