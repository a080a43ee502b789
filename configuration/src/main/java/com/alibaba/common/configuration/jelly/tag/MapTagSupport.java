/*
 * Works like DynamicTagSupport but is built on Jelly's MapTagSupport, so attributes are collected
 * into a map; doTag needs the tagContext set by the library.
 */
package com.alibaba.common.configuration.jelly.tag;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.XMLOutput;

/**
 * Dynamic tag support
 */
public abstract class MapTagSupport extends org.apache.commons.jelly.MapTagSupport
    implements DynamicTag
{
    protected DynamicTagContext tagContext;

    public void setDynamicTagContext(DynamicTagContext tagContext) {
        this.tagContext = tagContext;
    }

    public void doTag(XMLOutput output) throws JellyTagException {
        tagContext.doTag(this, output);
    }
}
