package org.apache.commons.jelly.impl;

import java.lang.ref.WeakReference;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.JellyException;
import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.Script;
import org.apache.commons.jelly.XMLOutput;

/**
 * Stand-in for a Jelly script class that no served Jelly release holds: keeps the given script
 * in a weak reference and passes compile and run on to it.
 */
public class WeakReferenceWrapperScript implements Script {
	
	private final WeakReference reference;
	
	public WeakReferenceWrapperScript(Script script) {
		reference = new WeakReference(script);
	}
	
	public Script script() {
		return (Script)reference.get();
	}
	
	public Script compile() throws JellyException {
		return script().compile();
	}
	
	public void run(JellyContext context, XMLOutput output) throws JellyTagException {
		script().run(context, output);
	}
	
}
