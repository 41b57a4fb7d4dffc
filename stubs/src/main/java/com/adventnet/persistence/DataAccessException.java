// Stand-in for the maker's DataAccessException (not the real framework): wraps database errors.
package com.adventnet.persistence;

public class DataAccessException extends Exception {
    public DataAccessException(String message, Throwable cause) { super(message, cause); }
}
