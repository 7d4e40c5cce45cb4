/** Stands in for the repackaged Gson's JsonElement: wraps a real Gson JsonElement. */
package com.google.gson.jpush;

public class JsonElement {
    final com.google.gson.JsonElement element;

    JsonElement(com.google.gson.JsonElement element) {
        this.element = element;
    }

    @Override
    public String toString() {
        return element.toString();
    }
}
