/*
 * Declares no members, so implementing it adds only the type.
 */
package org.garvovia.fon.exception;

public interface Callback {
}
