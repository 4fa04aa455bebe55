/*
 * Walks a list of definition sources in order until one yields an answer. An element that fails
 * calls nextDefinition back on the chain, so the search advances by recursion through the shared
 * index.
 */
package com.quanerex.definition;

import android.util.Log;

import java.util.ArrayList;

/**
 * Each lookup starts again from the first element; index is the next element to ask.
 */
public abstract class DefinitionChain implements DefinitionSource
{
    org.jsoup.nodes.Document client;
    protected ArrayList elements;
    int index;
    
    public DefinitionChain() {
        this.client = null;
        this.elements = new ArrayList();
        this.index = 0;
    }
    
    public final void addElement(final DefinitionElement definitionElement) {
        this.elements.add(definitionElement);
    }
    
    @Override
    public final String[] lookup(final String word) {
        final String lowerCase = word.toLowerCase();
        this.index = 0;
        final String[] nextDefinition = this.nextDefinition(lowerCase);
        // An element may return an empty headword, as VandaleDefinition does when its pattern
        // misses, and the lowercased query then takes its place.
        if ("".equals(nextDefinition[0])) {
            nextDefinition[0] = lowerCase;
        }
        return nextDefinition;
    }
    
    public final String[] nextDefinition(final String word) {
        // Once every element has failed, for example at index 2 in a two-element chain, the query
        // comes back with NOT_FOUND as its definition.
        if (this.index == this.elements.size()) {
            return new String[] { word, "NOT_FOUND" };
        }
        Log.d("SEARCHING_DEF", "Asking element " + this.index + " of chain for the definition.");
        return ((DefinitionElement) this.elements.get(this.index++)).search(word, this);
    }
}
