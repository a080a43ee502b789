/*
 * A Jelly tag library that chooses, as each element's tag is created, which tag library builds it,
 * based on a per-thread stack of context objects. doTag pushes the object a DynamicTag returns
 * from startTag while that tag's body runs. Elements nested inside are then built by that object's
 * customized library if it is Customizable, else by the default local library, else by this
 * library. Created DynamicTags get this library as their context, which routes their doTag back
 * here.
 */
package com.alibaba.common.configuration.jelly.tag;

import com.alibaba.common.configuration.jelly.Customizable;
import com.alibaba.common.lang.ObjectUtil;
import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.jelly.JellyException;
import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.Tag;
import org.apache.commons.jelly.TagLibrary;
import org.apache.commons.jelly.XMLOutput;
import org.apache.commons.jelly.impl.TagFactory;
import org.apache.commons.jelly.impl.TagScript;
import org.xml.sax.Attributes;

/**
 * Dynamic tag support.
 */
@SuppressWarnings("unchecked")
public abstract class DynamicTagLibrary extends TagLibrary
    implements DynamicTagContext
{
    private static final Logger log = LoggerFactory.getLogger(DynamicTagLibrary.class);

    private TagLibrary defaultLocalTaglib;

    /** Creates a new instance. */
    public DynamicTagLibrary() {
        // This runs from the constructor, before subclass fields are initialized, so overrides
        // must not depend on them; null means there is no default local library.
        defaultLocalTaglib = createDefaultLocalTagLibrary();
    }

    /** Creates the default local taglibrary, used for a context object that provides no customized taglibrary. */
    protected TagLibrary createDefaultLocalTagLibrary() {
        return null;
    }

    /** Per-thread stack of context objects */
    private ThreadLocal contextObjectStack = new ThreadLocal() {
            protected Object initialValue() {
                return new ArrayList(5);
            }
        };

    /** Gets current context object. */
    public Object getContextObject() {
        List stack = (List)contextObjectStack.get();

        // An empty stack and a pushed null both yield null, which makes createTag fall back to
        // this library.
        if (stack.size() > 0) {
            return stack.get(stack.size()-1);
        }

        return null;
    }

    /** Pushes a context object. */
    public void pushContextObject(Object contextObject) {
        List stack = (List)contextObjectStack.get();

        stack.add(contextObject);

        if (log.isDebugEnabled()) {
            log.debug("Pushed context object[stack size=" + stack.size() + "]: "
                      + ObjectUtil.identityToString(contextObject));
        }
    }

    /** Pops context object. */
    public Object popContextObject() {
        List stack = (List)contextObjectStack.get();

        Object contextObject = null;
        // Popping an empty stack returns null instead of throwing.
        if (stack.size() > 0) {
            contextObject = stack.remove(stack.size()-1);
        }

        if (log.isDebugEnabled()) {
            log.debug("Popped context object[stack size=" + stack.size() + "]: "
                      + ObjectUtil.identityToString(contextObject));
        }

        return contextObject;
    }

    /**
     * Override to hook on DynamicTag in our way.
     * Tags are created by the taglibrary of the current context object.
     */
    public TagScript createTagScript(String name, Attributes attributes) {
        TagFactory factory = new TagFactory() {
            public Tag createTag(String name, Attributes attributes) throws JellyException {
                TagLibrary taglib = null;
                Tag tag = null;

                // The stack is read when the factory creates the tag, not when createTagScript
                // runs, so the context object of the enclosing DynamicTag decides.
                Object contextObject = getContextObject();
                if (null != contextObject) {
                    if (contextObject instanceof Customizable) {
                        taglib = ((Customizable)contextObject).getCustomizedTagLibrary();
                    }
                    if (null == taglib) {
                        taglib = defaultLocalTaglib;
                    }
                }
                if (null == taglib) {
                    taglib = DynamicTagLibrary.this;
                }

                tag = taglib.createTag(name, attributes);

                if (tag instanceof DynamicTag) {
                    ((DynamicTag)tag).setDynamicTagContext(DynamicTagLibrary.this);
                }
                if (null == tag) {
                    throw new JellyException("Undefined element: " + name);
                }
                
                return tag;
            }
        };

        return new TagScript(factory);
    }

    /**
     * Customized tag do tag event.
     */
    public void doTag(DynamicTag tag, XMLOutput output) throws JellyTagException {
        // startTag runs before the push and outside the try, so if it throws, nothing is pushed or
        // popped. The finally keeps the stack balanced when the body or endTag throws. Example:
        // outer returns A and inner returns B; while the inner body runs the stack is [A, B], then
        // [A], then empty.
        Object contextObject = tag.startTag(output);
        try {
            pushContextObject(contextObject);
            tag.invokeBody(output);
            tag.endTag(contextObject, output);
        }
        finally {
            popContextObject();
        }
    }
}
