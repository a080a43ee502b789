package com.alibaba.common.configuration.jelly;

/**
 * Thrown when we try to use an attribute that is missing.
 */
public class MissingAttributeException
    extends CheckOptionException {
    /**
     * Fixed so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 3256437002093475126L;

    /** Creates a new instance. */
    public MissingAttributeException(String attributeName) {
        // For example, "file" gives: Missing attribute "file".
        super("Missing attribute \"" + attributeName + "\"");
    }
}
