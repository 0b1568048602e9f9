/*
 * Describes the Answers entity to the store: its names, entity id 3, its four properties, how to
 * read an entity's id, and which cursor factory writes it. MyObjectBox registers __INSTANCE with
 * the store builder, and AnswersCursor takes its property ids and id getter from here. Entity id 3
 * and property ids 1 to 4 must agree with buildEntityAnswers in MyObjectBox.
 */
package org.zalvelor.surveymanager.dbModels;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import org.zalvelor.surveymanager.converters.BoxDataManager2String;
import org.zalvelor.surveymanager.model.DataManager;

/**
 * Properties for entity "Answers". Can be used for QueryBuilder and for referencing DB names.
 */
@SuppressWarnings("unchecked")
public final class Answers_ implements EntityInfo<Answers> {

    public static final String __DB_NAME = "Answers";

    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "Answers";

    public final static Class<Answers> __ENTITY_CLASS = Answers.class;

    public final static CursorFactory<Answers> __CURSOR_FACTORY = new AnswersCursor.Factory();

    static final AnswersIdGetter __ID_GETTER = new AnswersIdGetter();

    /**
     * __INSTANCE must stay above the Property fields. Static fields initialise in textual order,
     * and every Property below is built with __INSTANCE, which would still be null if it were
     * declared later.
     */
    public final static Answers_ __INSTANCE = new Answers_();

    public static final Property<Answers> id =
        new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<Answers> responseID =
        new Property<>(__INSTANCE, 1, 2, String.class, "responseID");

    /**
     * Ordinal and property id differ here. sub is ordinal 2 with id 4, and answer is ordinal 3
     * with id 3, matching the ids given in buildEntityAnswers.
     */
    public final static Property<Answers> sub =
        new Property<>(__INSTANCE, 2, 4, String.class, "sub");

    /**
     * The column is stored as a String but exposed as a DataManager, with BoxDataManager2String
     * named as the converter between the two.
     */
    public final static Property<Answers> answer =
        new Property<>(__INSTANCE, 3, 3, String.class, "answer", false, "answer", BoxDataManager2String.class, DataManager.class);

    /**
     * The array order follows the ordinals 0 to 3 given to each Property above.
     */
    public final static Property<Answers>[] __ALL_PROPERTIES = new Property[]{
        id,
        responseID,
        sub,
        answer
    };

    public final static Property<Answers> __ID_PROPERTY = id;

    /**
     * Reads the id straight from the public field; AnswersCursor uses this shared instance in
     * getId.
     */
    static final class AnswersIdGetter implements IdGetter<Answers> {
        public long getId(Answers object) {
            return object.id;
        }
    }

    @Override
    public Class<Answers> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        // This literal duplicates __ENTITY_NAME and __DB_NAME, so a rename has to change all of
        // them.
        return "Answers";
    }

    @Override
    public IdGetter<Answers> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Answers> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "Answers";
    }

    @Override
    public Property<Answers>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Answers> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public int getEntityId() {
        // Returns the same value as __ENTITY_ID and the entity id in buildEntityAnswers.
        return 3;
    }
}
