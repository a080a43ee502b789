package com.alibaba.common.configuration.jelly.tag;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.Tag;
import org.apache.commons.jelly.XMLOutput;

/**
 * Dynamic Tag
 */
public abstract interface DynamicTag extends Tag {
    /**
     * Set dynamic tag context
     */
    public abstract void setDynamicTagContext(DynamicTagContext context);

    /**
     * Start tag event
     * @param output XML output
     * @return tag context object
     */
    public abstract Object startTag(XMLOutput output) throws JellyTagException;

    /**
     * End tag event
     * @param contextObject tag context object
     */
    public abstract void endTag(Object contextObject, XMLOutput output) throws JellyTagException;
}
