package org.shared.event;

/**
 * Type of the definition sources' callback field; nothing calls through it.
 */
public interface DefinitionCallback {
}
