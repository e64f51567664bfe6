/*
 * An empty annotation type with no elements, using the default CLASS retention.
 */
package solrifen.e_campus.viewholders;

public @interface ResId {}
