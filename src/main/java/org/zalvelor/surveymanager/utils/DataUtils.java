/*
 * Persists per-user app state in ObjectBox, keyed by the Cognito user token read from
 * AppPreference on each call. One StoreModel row per token holds the Store. Answers rows, keyed by
 * responseID plus token, each hold a DataManager. Writes query for matching ids, reuse the first
 * row found or else a new entity, set the key fields and put it, so put either updates or inserts.
 * init separately builds the shared Kryo instance.
 */
package org.zalvelor.surveymanager.utils;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;

import io.objectbox.Box;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.zalvelor.surveymanager.dbModels.Answers;
import org.zalvelor.surveymanager.dbModels.Answers_;
import org.zalvelor.surveymanager.dbModels.StoreModel;
import org.zalvelor.surveymanager.dbModels.StoreModel_;
import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.model.DataManager;
import org.zalvelor.surveymanager.objectbox.ObjectBox;
import org.zalvelor.surveymanager.preference.AppPreference;

public class DataUtils {
    static Kryo kryo;

    /**
     * Kryo assigns registration ids in call order, so reordering these lines changes the id each
     * class receives.
     */
    static void init() {
        kryo = new Kryo();
        kryo.register(Store.class);
        kryo.register(DataCollect.class);
        kryo.register(DataManager.class);

        kryo.register(HashMap.class);
        kryo.register(ArrayList.class);


        kryo.register(Object[].class);
    }

    static void saveToDisk(Store writeData){
        String sub = AppPreference.getCognitoUserToken();
        Box<StoreModel> box = ObjectBox.get().boxFor(StoreModel.class);
        long[] storeIds = box.query().equal(StoreModel_.sub, sub, QueryBuilder.StringOrder.CASE_SENSITIVE).build().findIds();
        StoreModel storeModel = new StoreModel();
        // Only the first matching row is updated; with none, put inserts a new StoreModel.
        if (storeIds.length > 0) {
            storeModel = box.get(storeIds[0]);
        }
        storeModel.sub = sub;
        storeModel.store = writeData;
        box.put(storeModel);
    }

    /**
     * Returns null when no row exists for the current token.
     */
    static Store getFromDisk(){
        String sub = AppPreference.getCognitoUserToken();
        Box<StoreModel> box = ObjectBox.get().boxFor(StoreModel.class);
        Query<StoreModel> query = box.query().equal(StoreModel_.sub, sub, QueryBuilder.StringOrder.CASE_SENSITIVE).build();
        StoreModel storeModel = query.findFirst();
        if (storeModel != null)
            return storeModel.store;
        return null;
    }

    /**
     * Looks up the answer saved under fileName for the current token; returns null when none
     * exists.
     */
    public static Object getFileFromDisk(Context context, String fileName){
        String sub = AppPreference.getCognitoUserToken();
        Box<Answers> box = ObjectBox.get().boxFor(Answers.class);
        Query<Answers> query = box.query().equal(Answers_.responseID, fileName, QueryBuilder.StringOrder.CASE_SENSITIVE).and().equal(Answers_.sub, sub, QueryBuilder.StringOrder.CASE_SENSITIVE).build();
        DataManager result = null;
        long[] answerIds = query.findIds();
        if(answerIds.length > 0){
            Answers answers = box.get(answerIds[0]);
            if (answers != null){
                result = answers.answer;
            }
        }
        return result;
    }

    /**
     * Inserts or updates the answer for fname under the current token. Both key fields are set
     * again, so a newly inserted row is found by the same query later.
     */
    static void writeFileToDisk(DataManager writeData, String fname){
        String sub = AppPreference.getCognitoUserToken();
        Box<Answers> box = ObjectBox.get().boxFor(Answers.class);
        Query<Answers> query = box.query().equal(Answers_.responseID, fname, QueryBuilder.StringOrder.CASE_SENSITIVE).and().equal(Answers_.sub, sub, QueryBuilder.StringOrder.CASE_SENSITIVE).build();
        Answers answers = new Answers();
        long[] answerIds = query.findIds();
        if (answerIds.length > 0)
            answers = box.get(answerIds[0]);
        answers.sub = sub;
        answers.responseID = fname;
        answers.answer = writeData;
        box.put(answers);
    }

    /**
     * Removes only the first row matching fileName and the current token; nothing happens when
     * none match.
     */
    static void deleteFileFromDisk(Context context, String fileName){
        String sub = AppPreference.getCognitoUserToken();
        Box<Answers> box = ObjectBox.get().boxFor(Answers.class);
        long[] answerIds = box.query().equal(Answers_.responseID, fileName, QueryBuilder.StringOrder.CASE_SENSITIVE).and().equal(Answers_.sub, sub, QueryBuilder.StringOrder.CASE_SENSITIVE).build().findIds();
        if(answerIds.length > 0){
            box.remove(answerIds[0]);
        }
    }
}
