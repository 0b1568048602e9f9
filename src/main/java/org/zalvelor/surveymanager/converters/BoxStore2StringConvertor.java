/*
 * ObjectBox property converter that keeps a Store object in the database as Gson JSON text and
 * rebuilds it on load, passing null through unchanged.
 */
package org.zalvelor.surveymanager.converters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.objectbox.converter.PropertyConverter;

import org.zalvelor.surveymanager.utils.Store;

public class BoxStore2StringConvertor implements PropertyConverter<Store, String> {

    private Gson gson = new Gson();
    /**
     * The type handed to Gson for both serializing and parsing.
     */
    private TypeToken<Store> token = new TypeToken<Store>() {};

    @Override
    public Store convertToEntityProperty(String databaseValue) {
        return databaseValue != null ? gson.fromJson(databaseValue, token.getType()) : null;
    }

    @Override
    public String convertToDatabaseValue(Store entityProperty) {
        return entityProperty != null ? gson.toJson(entityProperty, token.getType()) : null;
    }
}
