/*
 * Lookup contract that returns a two-entry array of headword and definition, as DefinitionChain
 * implements it.
 */
package com.quanerex.definition;

public interface DefinitionSource
{
    String[] lookup(final String word);
}
