/*
 * Evaluates its body and appends the result as one value of the enclosing property tag, failing
 * when there is none.
 */
package com.alibaba.common.configuration.tag;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.Script;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.apache.commons.jelly.expression.Expression;
import org.apache.commons.jelly.impl.ExpressionScript;

/**
 * PropertyValueTag value
 * 
 */
public class PropertyValueTag extends TagSupport {
	public void doTag(XMLOutput output) throws JellyTagException {

		PropertyTag at = (PropertyTag) findAncestorWithClass(PropertyTag.class);

		if (at == null) {
			throw new JellyTagException("<value> must be inside <property>");
		}

		Script s = getBody();

		// A body made of a single expression yields its evaluated object with its own type; any
		// other body is added as text.
		if (s instanceof ExpressionScript) {
			ExpressionScript expressionScript = (ExpressionScript) s;
			Expression e = expressionScript.getExpression();
			at.addValue(e.evaluate(getContext()));
		} else {
			at.addValue(getBodyText(false));
		}
	}
}
