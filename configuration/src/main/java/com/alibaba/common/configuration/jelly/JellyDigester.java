/*
 * Runs a Jelly script from a URL as a configuration parser and returns the object left on top of
 * the stack. A new top-level context gets the caller's map as variables and then a hook for
 * subclasses to prepare it; a context derived from a given parent skips both. Inside these
 * contexts the name "digester" resolves to this parser. Names not set locally go to a subclass
 * variable hook before the parent. The script parser ignores references to .dtd files and reads
 * text with its own ${...} syntax, where "$$" stands for "$" and quoted "}" does not end an
 * expression.
 */
package com.alibaba.common.configuration.jelly;

import com.alibaba.common.configuration.digester.AbstractDigester;
import com.alibaba.common.configuration.digester.DigesterException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.JellyException;
import org.apache.commons.jelly.TagLibrary;
import org.apache.commons.jelly.XMLOutput;
import org.apache.commons.jelly.expression.CompositeExpression;
import org.apache.commons.jelly.expression.ConstantExpression;
import org.apache.commons.jelly.expression.Expression;
import org.apache.commons.jelly.expression.ExpressionFactory;
import org.apache.commons.jelly.parser.XMLParser;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class JellyDigester extends AbstractDigester {	
	/**
	 * 配置解析器存放在Jelly变量中的Key
	 */
	public static final String DIGESTER_KEY = "digester";
	
	// Digester
	// -------------------------------------------------------------------------		
	public Object parse(URL url, Map context) throws DigesterException {
		return parse(url, context, null);
	}
	
	/**
	 * Runs as a child of an existing context; no variable map and no preparation hook apply.
	 */
	public Object parse(URL url, JellyContext jellyContext) throws DigesterException {
		return parse(url, null, jellyContext);
	}
	
	protected Object parse(URL url, Map context, JellyContext jellyParent) throws DigesterException {
		if (log.isDebugEnabled()) {
			log.debug("Parsing " + url.toExternalForm());
		}
		//	create a JellyContext
		JellyContext jellyContext = null;
		if (jellyParent == null) {
			jellyContext = new DefaultJellyContext();
			// A null or empty map adds no variables.
			if ((context != null) && !context.isEmpty()) {
				jellyContext.getVariables().putAll(context);
			}
			// Called after the caller's variables are copied in, and only for new root contexts.
			prepareJellyContext(jellyContext);
		} else {
			jellyContext = jellyParent.newJellyContext();
		}
		//	run the script
		try {
			// The script's XML output goes to createXMLOutput; here that discards it.
			jellyContext.runScript(url, createXMLOutput());
		} catch (JellyException e) {
			throw new DigesterException(e);
		}
		// The result is whatever the script left on top of the stack; an empty stack gives null.
		return popObject();
	}
	
	protected XMLOutput createXMLOutput() {
		return XMLOutput.createDummyXMLOutput();
	}
	
	/**
	 * @Function 在运行Jelly脚本之前,对Jelly上下文进行预处理
	 * 
	 * @param jellyContext
	 */
	protected void prepareJellyContext(JellyContext jellyContext) {		
	}
	
	/**
	 * @Function 为Jelly脚本提供变量
	 * 
	 * @param name
	 */
	protected Object getJellyContextVariable(String name) {
		// Returns null, so lookup continues to the parent context.
		return null;
	}
	
	// Inner classes
	// -------------------------------------------------------------------------
	private class DefaultJellyContext extends JellyContext {
		public DefaultJellyContext() {
			super();
		}
		
		public DefaultJellyContext(JellyContext parentContext) {
			super(parentContext);
		}
		
		public void registerTagLibrary(String namespaceURI, TagLibrary taglib) {
			// Keeps the first library registered for a URI; later registrations for the same URI
			// do nothing.
			if (!isTagLibraryRegistered(namespaceURI)) {
				super.registerTagLibrary(namespaceURI, taglib);
			}
		}
		
		public void registerTagLibrary(String namespaceURI, String className) {
			if (!isTagLibraryRegistered(namespaceURI)) {
				super.registerTagLibrary(namespaceURI, className);
			}
		}
		
		/**
		 * @Function 获取变量
		 * 
		 * @param name
		 * 
		 * @see org.apache.commons.jelly.JellyContext#getVariable(java.lang.String)
		 */
		public Object getVariable(String name) {
			// "digester" always answers the enclosing JellyDigester, ahead of any variable of that
			// name.
			if (DIGESTER_KEY.equals(name)) {
				return JellyDigester.this;
			}
			
			// just look in this context, then in the parent context
			Object result = getVariables().get(name);
			// Lookup order: this context's variables, then the subclass hook, then the parent.
			if (result == null) {
				result = getJellyContextVariable(name);
			}
			// Here the parent is consulted only when inheritance is on; findVariable below always
			// falls back to a non-null parent.
			if ((result == null) && isInherit() && (getParent() != null)) {
				result = getParent().findVariable(name);
			}
			// A value stored as an Expression is evaluated against this context before being
			// returned.
			if (result instanceof Expression) {
				result = ((Expression)result).evaluate(this);
			}
			return result;
		}
		
		public Object findVariable(String name) {
			if (DIGESTER_KEY.equals(name)) {
				return JellyDigester.this;
			}
			
			// just look in this context, then in the parent context
			Object result = getVariables().get(name);
			if (result == null) {
				result = getJellyContextVariable(name);
			}
			if (result == null && getParent() != null) {
				result = getParent().findVariable(name);
			}
			if (result instanceof Expression) {
				result = ((Expression)result).evaluate(this);
			}
			return result;
		}
		
		protected JellyContext createChildContext() {
			// Children created through this method are DefaultJellyContext too, so the digester
			// name and variable hook apply at every level.
			return new DefaultJellyContext(this);
		}
		
		protected XMLParser createXMLParser() {			
			return new XMLParser() {
				public synchronized XMLReader getXMLReader() throws SAXException {
					XMLReader xmlreader = super.getXMLReader();
					xmlreader.setEntityResolver(new EntityResolver() {
						public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
							// A system id ending in ".dtd" gets an empty stream, so the DTD is not
							// read. Returning null for anything else lets the SAX parser resolve
							// it normally.
							if ((systemId != null) && systemId.endsWith(".dtd")) {
								return new InputSource(new ByteArrayInputStream(new byte[] {}));
							} else {
								return null;
							}
						}
					});
					return xmlreader;
				}
				
				protected void addTextScript(String text) throws JellyException {
					// Every text node becomes an expression script, even when it contains only
					// constant text.
					Expression expression = parse(text, getExpressionFactory());
					addExpressionScript(getScript(), expression);
				}
				
				/**
				 * @Function 解析文本中的Expression, "$$"表示字符$, 表达式中引号内的'}'不结束表达式
				 * 
				 * @param text
				 * @param factory
				 * @throws JellyException
				 */
				private Expression parse(String text, ExpressionFactory factory) throws JellyException {
					int len = text.length();
					int expressionStartIdx = text.indexOf("${");
					if (expressionStartIdx < 0) {
						// No "${" at all: "a$$b" becomes the constant "a$b".
						return new ConstantExpression(text.replace("$$", "$"));
					} else {
						// The search for the closing brace starts after "${", and a missing brace
						// fails the whole text.
						int expressionEndIdx = text.indexOf("}", expressionStartIdx + 2);
						if (expressionEndIdx < 0) {
							throw new JellyException("Missing '}' character at the end of expression: " + text);
						} else {
							// The whole text is one expression, such as "${x}", so "x" goes
							// straight to the factory.
							if ((expressionStartIdx == 0) && (expressionEndIdx == len - 1)) {
								// optimize simple expression case
								return factory.createExpression(text.substring(2, expressionEndIdx));
							} else {
								CompositeExpression answer = new CompositeExpression();
								int idx = 0;
								char c;
								StringBuffer buffer = new StringBuffer();
								StringBuffer expressionBuffer = new StringBuffer();
								// General case: buffer holds literal text and expressionBuffer
								// holds the current expression; "a${b}c" gives text "a",
								// expression "b", text "c".
								textLoop: while (idx < len) {
									c = text.charAt(idx);
									if (c == '$') {
										if (idx + 1 < len) {
											idx++;
											c = text.charAt(idx);
											switch (c) {
												// "$$" yields one "$".
												case '$' :
													buffer.append(c);
													break;
												case '{' :
													// Pending literal text is added first, so parts stay
													// in source order.
													if (buffer.length() > 0) {
														answer.addTextExpression(buffer.toString());
														buffer.delete(0, buffer.length());
													}
													if (idx + 1 < len) {
														idx++;
														expressionLoop: while (idx < len) {
															c = text.charAt(idx);
															switch (c) {
																// 表达式中的字符串, 其中的'}'不结束表达式
																case '\"' :
																	expressionBuffer.append(c);
																	idx++;
																	while (idx < len) {
																		c = text.charAt(idx);
																		switch (c) {
																			case '\"' :
																				idx++;
																				expressionBuffer.append(c);
																				continue expressionLoop;
																			default :
																				idx++;
																				expressionBuffer.append(c);
																				continue;
																		}
																	}
																	// An unterminated quote consumes the rest of the
																	// text, and the outer loop then ends at the
																	// exception below.
																	continue;
																case '\'' :
																	expressionBuffer.append(c);
																	idx++;
																	while (idx < len) {
																		c = text.charAt(idx);
																		switch (c) {
																			case '\'' :
																				idx++;
																				expressionBuffer.append(c);
																				continue expressionLoop;
																			default :
																				idx++;
																				expressionBuffer.append(c);
																				continue;
																		}
																	}
																	continue;
																case '}' :
																	// The closing brace completes an expression;
																	// continue textLoop skips the idx++ at the loop end,
																	// because idx has already moved past the brace.
																	answer.addExpression(factory.createExpression(expressionBuffer.toString()));
																	expressionBuffer.delete(0, expressionBuffer.length());
																	idx++;
																	continue textLoop;
																default :
																	expressionBuffer.append(c);
																	idx++;
																	continue;
															}
														}
													}
													// Reached only when the text ends inside an
													// expression, including "${" as its last two
													// characters.
													throw new JellyException("Missing '}' character at the end of expression: " + text);
												default :
													// "$" followed by any other character is kept as
													// both characters, so "$x" stays "$x".
													buffer.append('$').append(c);
											}
										} else {
											// A "$" as the last character is kept literally.
											buffer.append(c);
										}
									} else {
										buffer.append(c);
									}
									idx++;
								}
								// Trailing literal text after the last expression is added as a
								// final text part.
								if (buffer.length() > 0) {
									answer.addTextExpression(buffer.toString());
								}
								return answer;
							}
						}
					}
				}
			};
		}
	}
	
}
