/*
 * Holds address lines in a serializable list. The three-argument constructor stores its arguments
 * in order, so index 0 is the first line. The no-argument constructor starts with an empty list.
 */
package org.zalvelor.surveymanager.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Address implements Serializable {

    private ArrayList<String> address;

    public Address() {
        address = new ArrayList<>();
    }

    public Address(String address1, String address2, String address3){
        address = new ArrayList<>();
        address.add(address1);
        address.add(address2);
        address.add(address3);
    }

    public ArrayList<String> getAddress() {
        return address;
    }

    /**
     * Replaces the list with the caller's own reference, so a null argument makes getAddress
     * return null.
     */
    public void setAddress(ArrayList<String> address) {
        this.address = address;
    }
}
