package com.zaldetra.arsys.apitransport;

/**
 * Named properties shared by the user contexts.
 */
public interface ApiPropertyManagerI {
    Object get(String name);
}
