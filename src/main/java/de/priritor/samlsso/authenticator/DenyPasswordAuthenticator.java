/*
 * An empty interface with no methods, extended by ConfigurableDenyPasswordAuthenticator.
 */
package de.priritor.samlsso.authenticator;

public interface DenyPasswordAuthenticator {

}
