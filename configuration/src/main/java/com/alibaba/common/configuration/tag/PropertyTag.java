/*
 * Collects values for one configuration key from nested markup and passes them to the nearest
 * enclosing property tag, which adds them to the Configuration held by the digester. Keys are
 * built by joining the names of nested tags with dots, so each tag's body runs before its values
 * move upward.
 */
package com.alibaba.common.configuration.tag;

import com.alibaba.common.configuration.digester.Digester;
import com.alibaba.common.configuration.jelly.JellyDigesterUtil;
import com.alibaba.common.lang.StringUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;

/**
 * configuration property tag. 配置项标签
 * 
 */
public class PropertyTag extends TagSupport {

	private String name;
	private String basename;
	/**
	 * Each value becomes its own addProperty call, so several values give one key several entries.
	 */
	private List values = new LinkedList();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Null is ignored; any other value replaces all values collected so far.
	 */
	public void setValue(Object value) {
		if (value != null) {
			values.clear();
			values.add(value);
		}
	}

	public void addValue(Object value) {
		if (value != null) {
			values.add(value);
		}
	}

	/**
	 * 如果当前标签存在子标签，则当前标签的值是其子标签的值，往上递归，最终设置到 configuration 中
	 */
	public void addProperty(String name, Object value)
			throws JellyTagException {
		Digester digester = JellyDigesterUtil.getDigester(this);
		Configuration configuration = (Configuration) digester.getObject();
		// The key is this tag's prefix plus the child's name: prefix "db." and name "url" give
		// "db.url".
		configuration.addProperty(getBaseName() + name, value);
	}

	protected PropertyTag getAncestorPropertyTag() throws JellyTagException {
		PropertyTag at = (PropertyTag) findAncestorWithClass(PropertyTag.class);

		if (at == null) {
			throw new JellyTagException("<property> must be inside <configuration>");
		}

		return at;
	}

	/**
	 * 递归的获取 baseName
	 * 
	 * @return String
	 */
	protected String getBaseName() {

		// Computed once and cached; a tag with no enclosing property tag gets an empty prefix.
		if (basename == null) {
			StringBuffer sb = new StringBuffer();

			PropertyTag at = (PropertyTag) findAncestorWithClass(PropertyTag.class);

			if (at != null) {
				if (!StringUtil.isEmpty(at.getBaseName())) {
					sb.append(at.getBaseName());
				}

				if (!StringUtil.isEmpty(getName())) {
					sb.append(getName());
				}
			}

			// Adds the separator only to a non-empty prefix that does not already end in a dot.
			if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '.') {
				sb.append('.');
			}

			basename = sb.toString();
		}

		return basename;
	}

	public void doTag(XMLOutput output) throws JellyTagException {
		// The body runs first so nested value tags fill this list before it is sent to the
		// enclosing tag.
		invokeBody(output);
		
		PropertyTag propertyTag = getAncestorPropertyTag();
		
		for (Iterator iter = values.iterator(); iter.hasNext();) {
			Object element = iter.next();
			propertyTag.addProperty(getName(), element);
		}
		
	}
}
