/*
 * Helpers that let Jelly tags reach the Digester stored in the Jelly context, and turn scripts
 * back into text. Every lookup starts from getDigester, which reads the context variable under
 * JellyDigester.DIGESTER_KEY, so these calls only work once a digester has been put into that
 * context. getScriptText builds a DirectOutputVisitor, hands it to accept, and reads the collected
 * text from the visitor's toString. accept picks a visit overload by reflection.
 */
package com.alibaba.common.configuration.jelly;

import com.alibaba.common.configuration.digester.Digester;
import com.alibaba.common.lang.ClassUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.Script;
import org.apache.commons.jelly.Tag;
import org.dom4j.io.OutputFormat;

/**
 * Jelly-based digester util
 */
public class JellyDigesterUtil {
    /**
     * Get parsing digester
     * @param jellyTag  jelly tag
     * @return the parsing digester
     */
    public static Digester getDigester(Tag jellyTag) {
        // The variable is cast to Digester, so any other object stored under the key fails here
        // with a ClassCastException.
        return (Digester)jellyTag.getContext().getVariable(JellyDigester.DIGESTER_KEY);
    }

    public static Object getObject(Tag jellyTag) {
        return getDigester(jellyTag).getObject();
    }

    /**
     * Get the digester's current object, which must be of the specific class type.
     */
    public static Object getObject(Tag jellyTag,
                                   Class expectedClass)
        throws JellyTagException {
        Digester digester = getDigester(jellyTag);

        Object object = digester.getObject();
        // isInstance also accepts subclasses and implementations, so asking for Configuration
        // matches a CompositeConfiguration; a null current object fails the same way as a wrong
        // type.
        if (object == null || !expectedClass.isInstance(object)) {
            throw new JellyTagException("Could not find an object of "
                                        + expectedClass.getName()
                                        + " in the object stack");
        }

        return object;
    }

    /**
     * Find an object with the specific class type in the objects stack.
     */
    public static Object findObject(Tag jellyTag,
                                   Class expectedClass)
        throws JellyTagException {
        Digester digester = getDigester(jellyTag);

        // Only the digester's own search result is checked here; any non-null result is returned
        // without a further isInstance check.
        Object object = digester.findObject(expectedClass);
        if (object == null) {
            throw new JellyTagException ("Could not find an object of "
                                         + expectedClass.getName()
                                         + " in the object stack");
        }

        return object;
    }

    public static String getScriptText(Script script) throws JellyTagException {
        return getScriptText(script, null, true);
    }

    public static String getScriptText(Script script, OutputFormat format) throws JellyTagException {
        return getScriptText(script, format, true);
    }

    /**
     * Get raw script
     * @param script the script
     * @param format format data
     * @param escapeText whether to escape the tag text
     * @return script text
     * @throws JellyTagException if failed to get the script text
     */
    public static String getScriptText(Script script, OutputFormat format, boolean escapeText)
        throws JellyTagException {
        // A fresh visitor is made on each call, so text from earlier calls never mixes into this
        // result.
        DirectOutputVisitor visitor = new DirectOutputVisitor(format, escapeText);
        accept(script, visitor);
        return visitor.toString();
    }

    /**
     * Calls the visitor's most specific visit method for the script's class,
     * trying its Script superclasses and then its Script interfaces.
     */
    public static void accept(Script script, JellyScriptVisitor visitor)
        throws JellyTagException
    {
        // getAccessibleMethod matches the parameter type exactly, so a visit(Script) overload is
        // not found for a concrete script class; the fallbacks below widen the search.
        Method method = MethodUtils.getAccessibleMethod(visitor.getClass(), "visit", script.getClass());
        if(null == method) {
            List superclasses = ClassUtil.getSuperclasses(script.getClass());
            for(Iterator it = superclasses.iterator(); it.hasNext();) {
                Class superclass = (Class)it.next();
                // The walk stops at the first superclass that is not a Script, because no class
                // above it can be one either.
                if(!Script.class.isAssignableFrom(superclass))
                    break;
                method = MethodUtils.getAccessibleMethod(visitor.getClass(), "visit", superclass);
                if(null != method)
                    break;
            } 
    
            if(null == method) {
                List interfaces = ClassUtil.getInterfaces(script.getClass());
                for(Iterator it = interfaces.iterator(); it.hasNext();) {
                    Class interfaze = (Class)it.next();
                    // Non-Script interfaces are skipped rather than ending the loop, because a
                    // Script interface may come later in the list. Example: a class implementing
                    // only Script, with a visitor that declares only visit(Script), misses the
                    // exact and superclass lookups and is matched here.
                    if(!Script.class.isAssignableFrom(interfaze))
                        continue;
                    method = MethodUtils.getAccessibleMethod(visitor.getClass(), "visit", interfaze);
                    if(null != method)
                        break;
                } 
            }
        }
        if(null == method)
            throw new JellyTagException("Could not find method: " + ClassUtil.getShortClassName(visitor.getClass()) + ".visit(" + ClassUtil.getShortClassName(script.getClass()) + " script)");
        try {
            method.invoke(visitor, script);
        }
        catch(IllegalArgumentException e) {
            throw new JellyTagException(e);
        }
        catch(IllegalAccessException e) {
            throw new JellyTagException(e);
        }
        catch(InvocationTargetException e) {
            // A JellyTagException thrown by the visit method is rethrown unchanged so callers see
            // it unwrapped; any other failure inside visit is wrapped.
            Throwable cause = e.getTargetException();
            if(cause instanceof JellyTagException)
                throw (JellyTagException)cause;
            else
                throw new JellyTagException(cause);
        }
    }
}
