/*
 * Interface of three string getters: user, user session GUID and auth string.
 */
package com.zaldetra.arsys.api;

public interface ARNativeAuthenticationInfo {
  public String getUser();

  public String getUserSessionGuid();

  public String getAuthString();
}
