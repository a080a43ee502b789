/*
 * A base for tags whose run is handled by the DynamicTagContext that the library sets; tagContext
 * must be set before doTag, which passes this tag to that context.
 */
package com.alibaba.common.configuration.jelly.tag;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;

/**
 * Dynamic tag support
 */
public abstract class DynamicTagSupport extends TagSupport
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
