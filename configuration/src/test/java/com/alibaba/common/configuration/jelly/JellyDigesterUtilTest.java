/*
 * Checks the Jelly helpers that the configuration digester uses. One test renders a compiled
 * script back to XML text and another makes accept fail on a script class it cannot visit. A third
 * drives the digester's object stack directly, then reaches the same stack through a tag whose
 * context holds the digester under DIGESTER_KEY.
 */
package com.alibaba.common.configuration.jelly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.common.configuration.ConfigurationLoader;

import java.io.File;
import java.io.FileWriter;
import java.io.Serializable;
import java.io.Writer;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.Script;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JellyDigesterUtilTest {
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	// job 5: render a script back to XML
	@Test
	public void rendersScriptText() throws Exception {
		File file = folder.newFile("script.xml");
		Writer out = new FileWriter(file);
		out.write("<root><item>x${a}y</item><empty/></root>");
		out.close();
		Script script = new JellyContext().compileScript(file.toURL());
		// The ${a} is expected to stay as written rather than be evaluated, and the empty element
		// is rendered as an open and close pair.
		assertEquals("<root><item>x${a}y</item><empty></empty></root>", JellyDigesterUtil.getScriptText(script));
	}
	
	@Test
	public void failsOnScriptTypeWithoutVisit() throws Exception {
		try {
			// The test expects accept to throw a JellyTagException whose message contains "Don't
			// know how to visit(" for this script class.
			JellyDigesterUtil.accept(new SerializableScript(), new DirectOutputVisitor());
			fail();
		} catch (JellyTagException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Don't know how to visit("));
		}
	}
	
	// Script comes after another interface, so the search must go past that one to visit(Script).
	private static class SerializableScript implements Serializable, Script {
		/**
		 * compile and run do nothing useful; only the class's type and interface order matter to
		 * the test.
		 */
		public Script compile() {
			return this;
		}
		
		public void run(JellyContext context, XMLOutput output) {
		}
	}
	
	// job 7: object stack for tags
	@Test
	public void keepsObjectStack() throws Exception {
		// The stack is indexed from the top, so index 0 is "top", index 2 is the bottom
		// configuration, and index 3, past the depth, gives null.
		ConfigurationLoader digester = new ConfigurationLoader();
		Configuration bottom = new BaseConfiguration();
		Configuration middle = new BaseConfiguration();
		digester.pushObject(bottom);
		digester.pushObject(middle);
		digester.pushObject("top");
		
		assertEquals("top", digester.getObject(0));
		assertSame(bottom, digester.getObject(2));
		assertNull(digester.getObject(3));
		// getObject by class gives null here even though two Configurations lie below the String
		// on top. findObject searches downward and returns the nearest one, middle.
		assertNull(digester.getObject(Configuration.class));
		assertSame(middle, digester.findObject(Configuration.class));
		
		TagSupport tag = new TagSupport() {
			public void doTag(XMLOutput output) {
			}
		};
		tag.setContext(new JellyContext());
		// getDigester finds the digester through this context variable, so the tag helpers below
		// work on the same stack.
		tag.getContext().setVariable(ConfigurationLoader.DIGESTER_KEY, digester);
		assertSame(digester, JellyDigesterUtil.getDigester(tag));
		assertSame(middle, JellyDigesterUtil.findObject(tag, Configuration.class));
		try {
			// Unlike the digester's own getObject, which gives null, the tag helper is expected to
			// throw a JellyTagException naming the class.
			JellyDigesterUtil.getObject(tag, Configuration.class);
			fail();
		} catch (JellyTagException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Could not find an object of " + Configuration.class.getName()));
		}
		
		assertEquals("top", digester.popObject());
		assertSame(middle, digester.popObject());
		assertSame(bottom, digester.popObject());
		// Popping an empty stack is expected to give null rather than throw.
		assertNull(digester.popObject());
	}
}
