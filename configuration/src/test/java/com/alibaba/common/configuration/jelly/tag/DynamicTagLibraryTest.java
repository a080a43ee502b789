/*
 * Checks that DynamicTagLibrary builds the tags inside a dynamic tag from a library chosen at run
 * time. When the object returned by startTag is Customizable, its library is used; otherwise the
 * library from createDefaultLocalTagLibrary is used. Every library here maps the same name, item,
 * to a different NameTag subclass, and each tag writes its class name, so the output shows which
 * library served each item. An item outside any dynamic tag must be undefined.
 */
package com.alibaba.common.configuration.jelly.tag;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.common.configuration.jelly.Customizable;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.JellyException;
import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.TagLibrary;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

public class DynamicTagLibraryTest {
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	/** Writes its name into the output. */
	public static class NameTag extends TagSupport {
		/**
		 * Writes the simple class name plus ";" so that the order and origin of the tags show in
		 * the output. SAXException is wrapped because doTag may only throw JellyTagException.
		 */
		public void doTag(XMLOutput output) throws JellyTagException {
			try {
				output.write(getClass().getSimpleName() + ";");
			} catch (SAXException e) {
				throw new JellyTagException(e);
			}
		}
	}
	
	public static class CustomTag extends NameTag {
	}
	
	public static class LocalTag extends NameTag {
	}
	
	public static class NamedLibrary extends TagLibrary {
		/**
		 * Maps the tag name item to whatever class is given, letting one name resolve differently
		 * per library.
		 */
		public NamedLibrary(Class type) {
			registerTag("item", type);
		}
	}
	
	/** Its body's tags come from the library of the Customizable object it starts. */
	public static class CustomizedTag extends MapTagSupport {
		public Object startTag(XMLOutput output) {
			return new Customizable() {
				public TagLibrary getCustomizedTagLibrary() {
					return new NamedLibrary(CustomTag.class);
				}
			};
		}
		
		public void endTag(Object contextObject, XMLOutput output) {
		}
	}
	
	/** Its body's tags come from the default local library. */
	public static class PlainTag extends DynamicTagSupport {
		/**
		 * A String is not Customizable, so the item in this tag's body is expected to come from
		 * the default local library, LocalTag.
		 */
		public Object startTag(XMLOutput output) {
			return "plain";
		}
		
		public void endTag(Object contextObject, XMLOutput output) {
		}
	}
	
	public static class TestLibrary extends DynamicTagLibrary {
		public TestLibrary() {
			registerTag("customized", CustomizedTag.class);
			registerTag("plain", PlainTag.class);
		}
		
		protected TagLibrary createDefaultLocalTagLibrary() {
			return new NamedLibrary(LocalTag.class);
		}
	}
	
	/**
	 * Binds the prefix t to the namespace URI test, under which TestLibrary is registered, and
	 * runs the body inside a <root> element. Each call uses a new, uniquely named file.
	 */
	private String run(String body) throws Exception {
		File file = folder.newFile();
		Writer out = new FileWriter(file);
		out.write("<root xmlns:t='test'>" + body + "</root>");
		out.close();
		JellyContext context = new JellyContext();
		context.registerTagLibrary("test", new TestLibrary());
		StringWriter text = new StringWriter();
		XMLOutput output = XMLOutput.createXMLOutput(text);
		context.runScript(file, output);
		// Flushes so that everything the script wrote reaches the StringWriter before it is read.
		output.flush();
		return text.toString();
	}
	
	// job 6: dynamic tag libraries
	@Test
	public void createsNestedTagsFromContextObjectLibrary() throws Exception {
		String text = run("<t:customized><t:item/></t:customized><t:plain><t:item/></t:plain>");
		// Only the end of the output is checked. The customized tag gives CustomTag and the plain
		// tag gives LocalTag.
		assertTrue(text, text.endsWith(">CustomTag;LocalTag;</root>"));
		try {
			// TestLibrary itself registers only customized and plain, so a top-level item is
			// expected to fail as an undefined element.
			run("<t:item/>");
			fail();
		} catch (JellyException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Undefined element: item"));
		}
	}
}
