/*
 * Builds the store schema for the three entities and a BoxStoreBuilder tied to it. builder calls
 * getModel, which records the last used entity, index and relation ids, then adds Answers,
 * StoreModel and Surveyors with their entity ids, property ids and flags, and returns the result
 * as bytes. builder then registers each entity's EntityInfo instance. Every id here must match the
 * ones in Answers_, StoreModel_ and Surveyors_.
 */
package org.zalvelor.surveymanager.dbModels;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(Answers_.__INSTANCE);
        builder.entity(StoreModel_.__INSTANCE);
        builder.entity(Surveyors_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last entity id is 5, the highest of the three entities (Surveyors). Its uid is the
        // same one given in buildEntitySurveyors.
        modelBuilder.lastEntityId(5, 1563684797300242148L);
        // Both are zero, since none of the entities built below declares an index or a relation.
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        buildEntityAnswers(modelBuilder);
        buildEntityStoreModel(modelBuilder);
        buildEntitySurveyors(modelBuilder);

        return modelBuilder.build();
    }

    private static void buildEntityAnswers(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Answers");
        // lastPropertyId names sub (id 4), not the last declared property, because sub holds the
        // highest property id; the uid repeats sub's.
        entityBuilder.id(3, 125915360352514745L).lastPropertyId(4, 5573444781547190120L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 1424707063340333200L).flags(1);
        entityBuilder.property("responseID", 9).id(2, 3888879401911815936L);
        entityBuilder.property("sub", 9).id(4, 5573444781547190120L);
        // answer uses the same type code as the plain string properties because its converter
        // stores it as a String, and it carries flags(2) like the converted store column.
        entityBuilder.property("answer", 9).id(3, 42955407367657785L).flags(2);
        entityBuilder.entityDone();
    }

    private static void buildEntityStoreModel(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("StoreModel");
        // lastPropertyId again points at sub, which has id 3 while store has id 2.
        entityBuilder.id(4, 3266415884136832675L).lastPropertyId(3, 6215022205540239466L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 4902413868484006464L).flags(1);
        entityBuilder.property("sub", 9).id(3, 6215022205540239466L);
        entityBuilder.property("store", 9).id(2, 6861139894068688407L).flags(2);
        entityBuilder.entityDone();
    }

    private static void buildEntitySurveyors(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Surveyors");
        // This uid is the same one passed to lastEntityId in getModel, since Surveyors has the
        // highest entity id.
        entityBuilder.id(5, 1563684797300242148L).lastPropertyId(3, 3877254311375634506L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 5667732556115687621L).flags(1);
        entityBuilder.property("subid", 9).id(2, 8384991590976078062L);
        entityBuilder.property("lastlogin", 9).id(3, 3877254311375634506L);
        entityBuilder.entityDone();
    }
}
