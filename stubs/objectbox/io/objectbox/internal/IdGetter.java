// Stand-in for ObjectBox's IdGetter on Arm, where no native library is served.
package io.objectbox.internal;

public interface IdGetter<T> {

    long getId(T object);
}
