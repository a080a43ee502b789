/*
 * Checks that ConfigurationLoader turns small XML files, written into a per-test temporary folder,
 * into a Configuration. The tests cover properties, nested keys, value lists, ${...} variables,
 * includes of properties, XML, DOM and JNDI sources, parse errors and debug logging. Each test
 * writes its file through write, parses it through load or assertLoadFails, and then reads keys
 * back. The JNDI and logging tests change JVM-wide state, either system properties or the log4j
 * level, and undo it in finally blocks so that later tests see the defaults.
 */
package com.alibaba.common.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.common.configuration.digester.DigesterException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationLoaderTest {
	
	/**
	 * JUnit creates a fresh directory before each test and deletes it afterwards, and every file a
	 * test writes goes into it. The include tests expect an included name to be found beside
	 * test.xml in this folder.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	/**
	 * Writes the text as UTF-8 into the named file under the temporary root and returns that file.
	 * An earlier file with the same name is overwritten.
	 */
	private File write(String name, String text) throws IOException {
		File file = new File(folder.getRoot(), name);
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		out.write(text);
		out.close();
		return file;
	}
	
	/**
	 * Wraps the body in a <configuration> root element, writes it as test.xml and parses it with
	 * the given initial variables, which may be null. The parse result is cast to Configuration.
	 */
	private Configuration load(String body, Map variables) throws Exception {
		File file = write("test.xml", "<configuration>" + body + "</configuration>");
		return (Configuration)new ConfigurationLoader().parse(file, variables);
	}
	
	private Configuration load(String body) throws Exception {
		return load(body, null);
	}
	
	/**
	 * The xml is written exactly as given, so the caller supplies the root element; a bare <value>
	 * root is one of the cases. If the parse succeeds, fail throws an AssertionError, which the
	 * catch below does not trap. Each cause's toString, which holds its class name and message, is
	 * joined along the whole cause chain, so the expected text may come from any wrapped
	 * exception.
	 */
	private void assertLoadFails(String xml, String message) throws Exception {
		try {
			new ConfigurationLoader().parse(write("bad.xml", xml));
			fail("loaded " + xml);
		} catch (DigesterException e) {
			String text = "";
			for (Throwable cause = e; cause != null; cause = cause.getCause()) {
				text += cause + "\n";
			}
			assertTrue(text, text.contains(message));
		}
	}
	
	// job 1: load a configuration file
	@Test
	public void loadsPropertiesNestedPropertiesListsAndVariables() throws Exception {
		// port is an Integer, and the test expects a value made only of ${port} to keep that type
		// rather than become a string. name has no variable here; jdbc:${name} resolves to
		// jdbc:demo from the property defined just before it. Nested properties join their names
		// with a dot, and two value elements give a list.
		Map variables = new HashMap();
		variables.put("port", Integer.valueOf(8080));
		Configuration configuration = load("<property name='name'><value>demo</value></property>"
				+ "<property name='db'><property name='url'><value>jdbc:${name}</value></property></property>"
				+ "<property name='hosts'><value>a</value><value>b</value></property>"
				+ "<property name='port'><value>${port}</value></property>", variables);
		assertEquals("demo", configuration.getProperty("name"));
		assertEquals("jdbc:demo", configuration.getProperty("db.url"));
		assertEquals(Arrays.asList(new String[] {"a", "b"}), configuration.getList("hosts"));
		assertEquals(Integer.valueOf(8080), configuration.getProperty("port"));
	}
	
	// job 2: include other configurations
	@Test
	public void includesPropertiesXmlAndDomFiles() throws Exception {
		// The first two includes carry no type attribute, so the loader is expected to pick
		// properties or XML from the file extension.
		write("a.properties", "from.properties = 1\n");
		write("b.xml", "<configuration><property name='from.xml'><value>2</value></property></configuration>");
		// The DOM include is expected to drop the root element and join the nested element names,
		// so <from><dom> becomes the key from.dom.
		write("c.xml", "<root><from><dom>3</dom></from></root>");
		Configuration configuration = load("<include file='a.properties'/><include file='b.xml'/>"
				+ "<include type='dom' file='c.xml'/>");
		assertEquals("1", configuration.getString("from.properties"));
		assertEquals("2", configuration.getString("from.xml"));
		assertEquals("3", configuration.getString("from.dom"));
	}
	
	@Test
	public void reportsIncludeAndValueErrors() throws Exception {
		// The .conf extension gives no include type, which leads to the 'type' attribute error in
		// the second case.
		write("a.conf", "x");
		// Here the include is the root element itself, not a child of <configuration>.
		assertLoadFails("<include file='a.conf'/>", "must be inside <configuration>");
		assertLoadFails("<configuration><include file='a.conf'/></configuration>", "attribute called 'type'");
		assertLoadFails("<configuration><include type='ini' file='a.conf'/></configuration>", "unknown include type ini");
		// An attribute the include factory does not know, here name, is rejected by name.
		assertLoadFails("<configuration><include file='a.conf' name='x'/></configuration>",
				"Invalid attribute \"name\" for configuration factory IncludeTag.DefaultConfigurationFactory");
		assertLoadFails("<value>x</value>", "<value> must be inside <property>");
	}
	
	// job 3: include a JNDI subtree
	@Test
	public void includesJndiSubtree() throws Exception {
		// Creates jndi/app as nested folders; the Simple-JNDI context factory configured below
		// reads the tree under jndi, splitting names on "/".
		folder.newFolder("jndi", "app");
		write("jndi/app/mail.properties", "host = smtp.example.com\nport = 25\n");
		System.setProperty("java.naming.factory.initial", "org.osjava.sj.SimpleJndiContextFactory");
		System.setProperty("org.osjava.sj.root", new File(folder.getRoot(), "jndi").getPath());
		System.setProperty("org.osjava.sj.delimiter", "/");
		try {
			// The file mail.properties under the prefix app is expected to appear as keys starting
			// with mail., so host becomes mail.host.
			Configuration configuration = load("<include type='jndi' prefix='app'/>");
			assertEquals("smtp.example.com", configuration.getString("mail.host"));
			assertEquals("25", configuration.getString("mail.port"));
			assertLoadFails("<configuration><include type='jndi'/></configuration>", "attribute called 'prefix'");
		} finally {
			// System properties are shared by the whole JVM, so they are cleared even when an
			// assertion fails.
			System.clearProperty("java.naming.factory.initial");
			System.clearProperty("org.osjava.sj.root");
			System.clearProperty("org.osjava.sj.delimiter");
		}
	}
	
	// job 4: expression text
	@Test
	public void parsesExpressionText() throws Exception {
		// Worked cases: x${a}y gives xAy; $$ gives a single $; a $ not followed by { stays
		// literal, so "$$5 ${a} $x" gives "$5 A $x". A } inside a quoted string does not end the
		// expression, so the two concat calls give [A}}].
		Map variables = new HashMap();
		variables.put("a", "A");
		Configuration configuration = load("<property name='mixed'><value>x${a}y</value></property>"
				+ "<property name='dollar'><value>$$5 ${a} $x</value></property>"
				+ "<property name='plain'><value>$$5</value></property>"
				+ "<property name='quoted'><value>[${a.concat('}').concat(\"}\")}]</value></property>", variables);
		assertEquals("xAy", configuration.getProperty("mixed"));
		assertEquals("$5 A $x", configuration.getProperty("dollar"));
		assertEquals("$5", configuration.getProperty("plain"));
		assertEquals("[A}}]", configuration.getProperty("quoted"));
		// An unclosed ${ must fail, both on its own and after an expression that was closed.
		assertLoadFails("<configuration><property name='a'><value>x${a</value></property></configuration>", "Missing '}'");
		assertLoadFails("<configuration><property name='a'><value>${a} x ${a</value></property></configuration>", "Missing '}'");
	}
	
	// job 9: logging
	@Test
	public void logsParsingUnderTheLoadersName() throws Exception {
		// Attaches a writer appender to the log4j logger named after ConfigurationLoader and
		// lowers that logger to DEBUG. SimpleLayout prints "LEVEL - message", which the check
		// below matches.
		StringWriter log = new StringWriter();
		Logger logger = Logger.getLogger(ConfigurationLoader.class);
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		logger.addAppender(appender);
		logger.setLevel(Level.DEBUG);
		try {
			load("");
		} finally {
			// setLevel(null) lets the logger inherit its level again, so other tests don't log at
			// DEBUG.
			logger.removeAppender(appender);
			logger.setLevel(null);
		}
		assertTrue(log.toString(), log.toString().contains("DEBUG - Parsing file:"));
	}
}
