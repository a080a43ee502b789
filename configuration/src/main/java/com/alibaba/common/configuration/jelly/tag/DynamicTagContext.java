package com.alibaba.common.configuration.jelly.tag;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.XMLOutput;

/**
 * Dynamic tag context
 */
public interface DynamicTagContext {
    /**
     * Do Tag event callback
     */
    public void doTag(DynamicTag tag, XMLOutput output) throws JellyTagException;
}
