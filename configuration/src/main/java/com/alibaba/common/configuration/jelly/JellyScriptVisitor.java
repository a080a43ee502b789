package com.alibaba.common.configuration.jelly;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.Script;

/**
 * Visitor interface visit the jelly script, retrieve script data.
 */
public interface JellyScriptVisitor {
   /**
     * Visit to the jelly script.
     * @param script the jelly script
     */
   public void visit(Script script) throws JellyTagException;
}
