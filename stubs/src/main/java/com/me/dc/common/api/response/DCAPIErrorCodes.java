// Stand-in for the maker's DC API error-code constants (not the real framework): codes the API layer answers with.
package com.me.dc.common.api.response;

public class DCAPIErrorCodes {
    public static final long INTERNAL_ERROR = 1003L;
    public static final long INSUFFICIENT_DATA = 1002L;
    public static final long INVALID_LICENSE = 200300L;
}
