/*
 * Loads another configuration and adds it to the CompositeConfiguration on the digester's stack.
 * setAttribute takes out the type attribute. Every other attribute becomes a bean property of a
 * factory chosen by type: JNDIConfigurationFactory for jndi, DefaultConfigurationFactory
 * otherwise. doTag checks nesting, validates and copies attributes onto the factory, then adds
 * what loadConfiguration returns. The inner factories are non-static, so they use the tag's Jelly
 * context and type field, and the default factory writes an inferred type back onto the tag.
 */
package com.alibaba.common.configuration.tag;

import com.alibaba.common.configuration.ConfigurationLoader;
import com.alibaba.common.configuration.digester.DigesterException;
import com.alibaba.common.configuration.jelly.JellyDigesterUtil;
import com.alibaba.common.lang.ClassUtil;
import com.alibaba.common.lang.ObjectUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.naming.NamingException;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.JNDIConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MapTagSupport;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.Tag;
import org.apache.commons.jelly.XMLOutput;

/**
 * Include sub configuration
 */
public class IncludeTag extends MapTagSupport {
    public static final String CONFIGURATION_TYPE_XML = "xml";
    public static final String CONFIGURATION_TYPE_DOM = "dom";
    public static final String CONFIGURATION_TYPE_PROPERTIES = "properties";
    public static final String CONFIGURATION_TYPE_JNDI = "jndi";

    /**
     * Null until a type attribute is given or the default factory infers one from the file name.
     */
    private String type;

    /** Configuration factory */
    public interface ConfigurationFactory {
        /** Load configuration */
        public Configuration loadConfiguration() throws JellyTagException;
    }

    /**
     * Default configuration factory.
     */
    public class DefaultConfigurationFactory
        implements ConfigurationFactory
    {
        private URL url;

        /** Sets the configuration file location. */
        public void setFile(String url) throws MalformedURLException  {
            // The location is resolved through the Jelly context's getResource rather than taken
            // as a plain URL.
            this.url = getContext().getResource(url);
        }

        /**
         * Load configuration.
         */
        public Configuration loadConfiguration() throws JellyTagException {
            // url stays null when no file attribute was set, so file is required for every
            // non-JNDI type.
            if (this.url == null) {
                throw new MissingAttributeException("file");
            }

            // Only the .properties and .xml endings are inferred; for example app.properties gives
            // properties and app.txt fails asking for type. The dom type is used only when given
            // explicitly.
            if (getType() == null) {
                if (this.url.toExternalForm().endsWith(".properties")) {
                    setType(CONFIGURATION_TYPE_PROPERTIES);
                }
                else if (this.url.toExternalForm().endsWith(".xml")) {
                    setType(CONFIGURATION_TYPE_XML);
                }
                else {
                    throw new MissingAttributeException("type");
                }
            }

            if (CONFIGURATION_TYPE_XML.equals(getType())) {
                try {
                    // The included xml file is parsed by the same digester with the current Jelly
                    // context. The digester must be a ConfigurationLoader, and the result must be
                    // a Configuration.
                    ConfigurationLoader configFileLoader = (ConfigurationLoader)JellyDigesterUtil.getDigester(IncludeTag.this);
                    return (Configuration)configFileLoader.parse(this.url, getContext());
                }
                catch (DigesterException e) {
                    throw new JellyTagException(e);
                }
            }
            else if (CONFIGURATION_TYPE_PROPERTIES.equals(getType())) {
                PropertiesConfiguration config = new PropertiesConfiguration();
                // The URL's path is split into a file name and a parent directory, which Commons
                // Configuration uses as base path when loading.
                File file = new File(this.url.getFile());
                config.setFileName(file.getName());
                config.setBasePath(file.getParent());

                try {
                    config.load();
                }
                catch (ConfigurationException e) {
                    throw new JellyTagException(e);
                }

                return config;
            }
            else if (CONFIGURATION_TYPE_DOM.equals(getType())) {
                XMLConfiguration config = new XMLConfiguration();
                File file = new File(this.url.getFile());
                config.setFileName(file.getName());
                config.setBasePath(file.getParent());

                try {
                    config.load();
                }
                catch (Exception e) {
                    throw new JellyTagException(e);
                }

                return config;
            }
            else {
                throw new JellyTagException("unknown include type " + getType());
            }
        }
    }

    /**
     * JNDI configuration factory.
     */
    public class JNDIConfigurationFactory
        implements ConfigurationFactory
    {
        private String prefix;

        /** Sets a prefix for all configuration key. */
        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public Configuration loadConfiguration() throws JellyTagException {
            if (this.prefix == null) {
                throw new MissingAttributeException("prefix");
            }

            JNDIConfiguration config;

            try {
                // A NamingException from building the JNDI configuration is wrapped as a
                // JellyTagException.
                config = new JNDIConfiguration();
            }
            catch (NamingException e) {
                throw new JellyTagException(e);
            }

            config.setPrefix(this.prefix);

            return config;
        }
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAttribute(String name, Object value) {
        // A non-null type is converted to a String and kept out of the attribute map, so it is
        // never passed to a factory, and neither factory has a type property. A null type value
        // goes into the map like any other attribute and then fails doTag's writability check.
        if (value != null) {
            if ("type".equals(name)) {
                setType((String)ConvertUtils.convert(value));
                return;
            }
        }

        super.setAttribute(name, value);
    }

    protected ConfigurationFactory getConfigurationFactory() throws JellyTagException {
        // This reads the type before any inference, so a missing type selects the default factory,
        // which infers or rejects the type later.
        if (CONFIGURATION_TYPE_JNDI.equals(getType())) {
            return new JNDIConfigurationFactory();
        } else {
            return new DefaultConfigurationFactory();
        }
    }

    public void doTag(XMLOutput output) throws JellyTagException {
        // This checks only the nesting; the configuration used below comes from the digester's
        // stack, not from the ancestor tag.
        Tag ancestor = findAncestorWithClass(ConfigurationTag.class);
        if (ancestor == null) {
            throw new JellyTagException("<include> must be inside <configuration>");
        }

        Configuration config = (Configuration)JellyDigesterUtil.findObject(this, Configuration.class);
        // findObject already throws when nothing is found, so this rejects only a configuration of
        // another kind, which an include could not be merged into.
        if (!(config instanceof CompositeConfiguration)) {
            throw new JellyTagException("Expected CompositeConfiguration"
                                        + " but was " + ObjectUtil.identityToString(config));
        }
        ConfigurationFactory factory = getConfigurationFactory();

        // Every attribute must have a setter on the chosen factory before any is applied, because
        // BeanUtils.populate would skip names it cannot write. Example: file="db.properties"
        // passes for the default factory, while prefix on a non-JNDI include is rejected here.
        for (Iterator i = getAttributes().keySet().iterator(); i.hasNext();) {
            String field = (String)i.next();
            if (!PropertyUtils.isWriteable(factory, field)) {
                throw new JellyTagException("Invalid attribute \""
                                            + field + "\" for configuration factory "
                                            + ClassUtil.getShortClassNameForObject(factory));
            }
        }

        try {
            BeanUtils.populate(factory, getAttributes());
        }
        catch (IllegalAccessException e) {
            throw new JellyTagException(e);
        }
        catch (InvocationTargetException e) {
            throw new JellyTagException(e);
        }

        Configuration includedConfig = factory.loadConfiguration();
        if (includedConfig != null) {
            ((CompositeConfiguration)config).addConfiguration(includedConfig);
        }
    }
}
