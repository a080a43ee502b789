/*
 * Keeps a list-backed stack of objects that a running parse pushes and pops, with lookups by
 * offset from the top and by type. It also turns the File and URL parse calls into the
 * URL-plus-map form that subclasses implement. The end of the list is the top of the stack.
 */
package com.alibaba.common.configuration.digester;

import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractDigester implements Digester {
	
	/**
	 * 记录日志
	 */
	protected final Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * 变量堆栈
	 */
	protected List objectStack = new ArrayList(8);
	
	public int getStackSize() {
		return objectStack.size();
	}
	
	public void pushObject(Object object) {
		objectStack.add(object);
	}
	
	public Object popObject() {
		int size = objectStack.size();
		if (size > 0) {
			// An empty stack gives null rather than an exception.
			return objectStack.remove(size - 1);
		} else {
			return null;
		}
	}
	
	public Object getObject() {
		int size = objectStack.size();
		if (size > 0) {
			return objectStack.get(size - 1);
		} else {
			return null;
		}
	}
	
	public Object getObject(Class expectedClass) {
		Object object = getObject();
		// A null expectedClass, or a top object of another type, both give null.
		if ((expectedClass != null) && expectedClass.isInstance(object)) {
			return object;
		} else {
			return null;
		}
	}
	
	public Object getObject(int index) {
		int size = objectStack.size();
		if (size > index) {
			// Offset 0 is the top; with 3 elements, offset 1 reads list position 1, the one just
			// below the top.
			return objectStack.get(size - index - 1);
		} else {
			return null;
		}
	}
	
	public Object getObject(int index, Class expectedClass) {
		Object object = getObject(index);
		if ((expectedClass != null) && expectedClass.isInstance(object)) {
			return object;
		} else {
			return null;
		}
	}
	
	public Object findObject(Class expectedClass) {
		Object object = null;
		// Scans from the top down, so the most recently pushed match wins.
		for (int i = objectStack.size() - 1; i >= 0; i--) {
			object = objectStack.get(i);
			if (expectedClass.isInstance(object)) {
				return object;
			}
		}
		return null;
	}
	
	public Object parse(File file) throws DigesterException {
		return parse(file, null);
	}
	
	public Object parse(File file, Map props) throws DigesterException {
		try {
			// A MalformedURLException from the conversion is wrapped in DigesterException.
			return parse(file.toURL(), props);
		} catch (MalformedURLException e) {
			throw new DigesterException(e);
		}
	}
	
	public Object parse(URL url) throws DigesterException {
		return parse(url, null);
	}
	
}
