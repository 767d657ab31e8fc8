// Stand-in for the barcode engine's Element: one element of a barcode's data, an identifier and its data.
package com.barcode.engine.core.model.elements;

public class Element {

    private final String identifier;
    private final String data;

    public Element(String identifier, String data) {
        this.identifier = identifier;
        this.data = data;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getData() {
        return data;
    }
}
