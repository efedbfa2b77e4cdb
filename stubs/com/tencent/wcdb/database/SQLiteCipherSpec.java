// Stand-in for WCDB's SQLiteCipherSpec (WCDB's native library can't load on this host).
package com.tencent.wcdb.database;

/**
 * Settings of an encrypted database file: page size and key-derivation iterations. They are kept
 * as given; the plain framework SQLite behind the stand-in factory does not encrypt.
 */
public class SQLiteCipherSpec {
    public int pageSize;
    public int kdfIteration;

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
