/*
 * Record stored as a StoreModel row: an id, a sub, and a Store object.
 */
package org.zalvelor.surveymanager.dbModels;

import org.zalvelor.surveymanager.utils.Store;

public class StoreModel {
    public long id;
    public String sub;
    public Store store;
}
