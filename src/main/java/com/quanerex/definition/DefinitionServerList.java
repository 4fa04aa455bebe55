/*
 * Wraps the configured server tokens that the dictionary constructors turn into chain elements.
 */
package com.quanerex.definition;

public final class DefinitionServerList
{
	public String[] servers;
	
	public DefinitionServerList(final String[] servers) {
        this.servers = servers;
    }
}
