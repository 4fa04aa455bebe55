/*
 * One source in a DefinitionChain, handed the chain so it can defer onward.
 */
package com.quanerex.definition;

public interface DefinitionElement
{
    String[] search(final String word, final DefinitionChain chain);
}
