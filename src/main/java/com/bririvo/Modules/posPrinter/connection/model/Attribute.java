package com.bririvo.Modules.posPrinter.connection.model;

/**
 * One key="value" attribute of a markup tag.
 */
public final class Attribute {
    public String key;
    public String value;
}
