/*
 * Holds an enabled flag and a Type whose enum declares no constants, so the type can only be null.
 */
package com.rennevio.velibco.model;

public class InterChoumss {

    public enum Type {
    }

    private boolean enable;
    private Type type;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
