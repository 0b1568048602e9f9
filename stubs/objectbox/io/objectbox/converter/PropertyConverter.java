// Stand-in for ObjectBox's PropertyConverter on Arm, where no native library is served.
package io.objectbox.converter;

/**
 * Turns an entity property of type P into a database value of type D and back.
 */
public interface PropertyConverter<P, D> {

    P convertToEntityProperty(D databaseValue);

    D convertToDatabaseValue(P entityProperty);
}
