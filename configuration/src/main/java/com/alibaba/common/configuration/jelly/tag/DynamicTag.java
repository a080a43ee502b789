package com.alibaba.common.configuration.jelly.tag;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.Tag;
import org.apache.commons.jelly.XMLOutput;

/**
 * Dynamic Tag
 */
public interface DynamicTag extends Tag {
    /**
     * Set dynamic tag context
     */
    public void setDynamicTagContext(DynamicTagContext context);

    /**
     * Start tag event
     * @param output XML output
     * @return tag context object
     */
    public Object startTag(XMLOutput output) throws JellyTagException;

    /**
     * End tag event
     * @param contextObject tag context object
     */
    public void endTag(Object contextObject, XMLOutput output) throws JellyTagException;
}
