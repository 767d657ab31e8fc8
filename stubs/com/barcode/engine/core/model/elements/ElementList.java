// Stand-in for the barcode engine's ElementList: the elements of a barcode's data, in order.
package com.barcode.engine.core.model.elements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ElementList {

    private final List<Element> elements;

    public ElementList(Element... elements) {
        this.elements = Arrays.asList(elements);
    }

    public Element getElement(int i) {
        return elements.get(i);
    }

    public int size() {
        return elements.size();
    }

    /**
     * The character codes of the elements from index from to the end, each element's identifier
     * followed by its data.
     */
    public ArrayList<Integer> getCharCodes(int from) {
        ArrayList<Integer> codes = new ArrayList<>();
        for (Element element : elements.subList(from, elements.size())) {
            String text = element.getIdentifier() + element.getData();
            for (int i = 0; i < text.length(); i++) {
                codes.add((int) text.charAt(i));
            }
        }
        return codes;
    }
}
