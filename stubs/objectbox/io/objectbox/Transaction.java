// Stand-in for ObjectBox's Transaction on Arm, where no native library is served.
package io.objectbox;

/**
 * The stand-in writes each put straight into memory, so a transaction carries no state.
 */
public class Transaction {

    Transaction() {
    }
}
