/*
 * Walks a parsed Jelly script tree and writes it back out as XML text instead of running it. Tag
 * scripts become elements with their original names and attributes. Plain text and expression
 * source become character data. Text pieces are gathered and written as one chunk just before the
 * next start or end tag, or when toString is called. The XML goes through a dom4j XMLWriter into
 * an in-memory buffer, which toString returns.
 */
package com.alibaba.common.configuration.jelly;

import com.alibaba.common.lang.ClassUtil;
import com.alibaba.common.lang.ObjectUtil;
import com.alibaba.common.lang.StringUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.Script;
import org.apache.commons.jelly.XMLOutput;
import org.apache.commons.jelly.impl.ExpressionScript;
import org.apache.commons.jelly.impl.ScriptBlock;
import org.apache.commons.jelly.impl.TagScript;
import org.apache.commons.jelly.impl.TextScript;
import org.apache.commons.jelly.impl.WeakReferenceWrapperScript;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class DirectOutputVisitor implements JellyScriptVisitor {
	
	/**
	 * Shared empty attribute set, passed to startElement when a tag script has no SAX attributes.
	 */
	private static final Attributes EMPTY_ATTRS = new AttributesImpl();
	
	/**
	 * Receives all XML written through output; toString returns its contents.
	 */
	private StringWriter buffer = new StringWriter();
	
	/**
	 * Collects adjacent text and expression source so that they are written as a single character
	 * run.
	 */
	private StringBuffer textBuffer = new StringBuffer();
	
	private XMLOutput output;
	
	/**
	 * Uses XMLWriter's default format and escapes text.
	 */
	public DirectOutputVisitor() {
		output = PrettyXMLOutput.createXMLOutput(buffer, null, true);
	}
	
	/**
	 * Constructor for DirectOutputVisitor.
	 */
	public DirectOutputVisitor(OutputFormat format) {
		output = PrettyXMLOutput.createXMLOutput(buffer, format, true);
	}
	
	/**
	 * With escapeText false, the XMLWriter writes text without escaping XML special characters.
	 */
	public DirectOutputVisitor(OutputFormat format, boolean escapeText) {
		output = PrettyXMLOutput.createXMLOutput(buffer, format, escapeText);
	}
	
	// JellyScriptVisitor
	// -------------------------------------------------------------------------
	public void visit(Script script) throws JellyTagException {
		// Reached for script kinds with no more specific overload, which makes them fail instead
		// of being skipped silently.
		throw new JellyTagException("Don't know how to visit(" + ClassUtil.getShortClassName(script.getClass()) + " script)");
	}
	
	/**
	 * Unwraps the weakly referenced script and visits the wrapped one.
	 */
	public void visit(WeakReferenceWrapperScript script) throws JellyTagException {
		JellyDigesterUtil.accept(script.script(), this);
	}
	
	public void visit(ScriptBlock script) throws JellyTagException {
		for (Iterator i = script.getScriptList().iterator(); i.hasNext(); ) {
			// Children are visited in list order, so the output keeps source order.
			JellyDigesterUtil.accept((Script)i.next(), this);
		}
	}
	
	public void visit(TagScript script) throws JellyTagException {
		// startElement
		// -------------------------------------------------------------------------
		String prefix = StringUtil.substringBefore(script.getElementName(), ":" + script.getLocalName());
		// A prefix with no namespace mapping gets StringUtil.defaultIfNull's default instead of
		// null.
		String uri = StringUtil.defaultIfNull((String)script.getNamespaceContext().get(prefix));
		// The body is visited between start and end, so nesting in the output mirrors the script.
		startElement(uri, script.getLocalName(), script.getElementName(), script.getSaxAttributes());
		// visit children
		// -------------------------------------------------------------------------
		JellyDigesterUtil.accept(script.getTagBody(), this);
		// endElement
		// -------------------------------------------------------------------------
		endElement(uri, script.getLocalName(), script.getElementName());
	}
	
	public void visit(TextScript script) throws JellyTagException {
		characters(script.getText());
	}
	
	public void visit(ExpressionScript script) throws JellyTagException {
		// Writes the expression's source text rather than a value, since nothing is evaluated
		// here.
		characters(script.getExpression().getExpressionText());
	}
	
	// Protected methods
	// -------------------------------------------------------------------------
	protected void startElement(String uri, String localName, String qName, Attributes attrs) throws JellyTagException {
		// Pending text goes out first, so text before a tag stays ahead of it in the output.
		flushTextBuffer();
		try {
			output.startElement(uri, localName, qName, (Attributes)ObjectUtil.defaultIfNull(attrs, EMPTY_ATTRS));
		} catch (SAXException e) {
			throw new JellyTagException(e);
		}
	}
	
	protected void endElement(String uri, String localName, String qName) throws JellyTagException {
		flushTextBuffer();
		try {
			output.endElement(uri, localName, qName);
		} catch (SAXException e) {
			throw new JellyTagException(e);
		}
	}
	
	protected void characters(String text) {
		textBuffer.append(text);
	}
	
	protected void flushTextBuffer() throws JellyTagException {
		if (textBuffer.length() > 0) {
			try {
				output.write(textBuffer.toString());
			} catch (SAXException e) {
				throw new JellyTagException(e);
			}
			// The buffer is cleared only after a successful write, so text is never written twice.
			textBuffer.setLength(0);
		}
	}
	
	// Object methods
	// -------------------------------------------------------------------------
	public String toString() {
		// Pending text is flushed before reading the buffer. Errors are ignored, and whatever has
		// been written so far is returned.
		try {
			flushTextBuffer();
			output.flush();
		} catch (IOException e) {
			
		} catch (JellyTagException e) {
			
		}
		return buffer.toString();
	}
	
	// Inner Classes
	// -------------------------------------------------------------------------
	private static class PrettyXMLOutput extends XMLOutput {
		public static XMLOutput createXMLOutput(Writer output, OutputFormat outputFormat, boolean escapeText) {
			// A null format falls back to XMLWriter's own default format.
			XMLWriter result = (outputFormat == null) ? new XMLWriter(output) : new XMLWriter(output, outputFormat);
			result.setEscapeText(escapeText);
			return XMLOutput.createXMLOutput(result);
		}
	}
	
}
