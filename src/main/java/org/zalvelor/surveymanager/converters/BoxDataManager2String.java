/*
 * Lets ObjectBox store a DataManager property as a JSON string, converting with Gson in both
 * directions. A null value maps to null either way.
 */
package org.zalvelor.surveymanager.converters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.objectbox.converter.PropertyConverter;

import org.zalvelor.surveymanager.model.DataManager;

public class BoxDataManager2String implements PropertyConverter<DataManager, String> {

    private Gson gson = new Gson();
    /**
     * The TypeToken gives Gson the full target type on both read and write.
     */
    private TypeToken<DataManager> token = new TypeToken<DataManager>() {};

    @Override
    public DataManager convertToEntityProperty(String databaseValue) {
        return databaseValue != null ? gson.fromJson(databaseValue, token.getType()) : null;
    }

    @Override
    public String convertToDatabaseValue(DataManager entityProperty) {
        return entityProperty != null ? gson.toJson(entityProperty, token.getType()) : null;
    }
}
