// Stand-in for SQLCipher's net.sqlcipher.Cursor. The served SQLCipher AAR needs native libraries
// that don't load on this JVM, so the stand-in database hands every call on to android.database.sqlite
// and wraps its cursors in this type.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
