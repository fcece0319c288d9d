/*
 * Unchecked exception adding no fields or constructors beyond the default.
 */
package net.selrora.datamanagementefficient.exception;

public class QueryIsNotTrue extends RuntimeException {
    private static final long serialVersionUID = 7406352922429325889L;
}
