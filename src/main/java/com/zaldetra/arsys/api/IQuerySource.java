package com.zaldetra.arsys.api;

/**
 * A source (form) of a multi-form query.
 */
public interface IQuerySource {
	/**
	 * The name the query uses for this source.
	 */
	String getAlias();

	String toStringShort();
}
