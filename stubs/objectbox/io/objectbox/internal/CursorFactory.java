// Stand-in for ObjectBox's CursorFactory on Arm, where no native library is served.
package io.objectbox.internal;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public interface CursorFactory<T> {

    Cursor<T> createCursor(Transaction tx, long cursor, BoxStore boxStore);
}
