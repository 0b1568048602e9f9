/*
 * Keeps every DataCollect in memory in a two-level map, from an outer key to a map of survey name
 * to DataCollect, and saves the whole structure through DataUtils after each change. init must run
 * first: it loads the saved store, falling back to an empty one, and keeps the Context used to
 * delete survey files. Outer keys are usually a survey value followed by a survey type, and moveTo
 * refiles an entry from one such key to another.
 */
package org.zalvelor.surveymanager.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.model.DataManager;

public class Store extends HashMap<String, HashMap<String, DataCollect>> {

    private static final long serialVersionUID = -8411287270977211873L;
    private static Store store;
    private static Context context;

    private Store() {
    }

    /**
     * Null until init has run.
     */
    public static Store instance() {
        return store;
    }

    public static void init(Context context) {
        DataUtils.init();
        store = DataUtils.getFromDisk();
        Store.context=context;
        // When getFromDisk returns null, an empty store is used instead.
        if (store == null) {
            store = new Store();
        }
    }
    /**
     * Creates and keeps an empty map for an unknown key; the returned map is live, so edits change
     * the store but are saved only at the next commit.
     */
    public HashMap<String, DataCollect> getSurveyList(String key){
        if(!store.containsKey(key))
            store.put(key,new HashMap<>());
        return store.get(key);
   }

   /**
    * Replaces whatever map the key held, then saves.
    */
   public Store addBatchSurvey(String key,HashMap<String, DataCollect> list){
       store.put(key,list);
        commit();
        return this;
   }

    /**
     * The key joins survey value and type, so value "A" and type "B" file under "AB"; an entry
     * with the same survey name is replaced. After saving the store it also writes the
     * DataManager's survey file.
     */
    public Store addNewSurvey(DataCollect dataCollect,DataManager dataManager) {
        String key=dataCollect.getSurveyVal()+dataCollect.getSurveyType();
        HashMap<String, DataCollect> list;
        if(store.get(key)==null)
        { list= new HashMap<>();
        store.put(key,list);}
        else
            list=store.get(key);
        list.put(dataCollect.getSurveyName(),dataCollect);
        commit();
        writeFile(dataManager);
        return this;

    }
    /**
     * Same as addNewSurvey but with an explicit key and no survey file written.
     */
    public Store addNewSurveys(DataCollect dataCollect,String key) {
        HashMap<String, DataCollect> list;
        if(store.get(key)==null)
        { list= new HashMap<>();
        store.put(key,list);}
        else
            list=store.get(key);
        list.put(dataCollect.getSurveyName(),dataCollect);
        commit();
        return this;

    }

    /**
     * Replaces an existing entry only under the key "Sy"; an unknown name is ignored, and when
     * that key is absent an empty map is added without saving.
     */
    public Store updateSurvey(String name, DataCollect dataCollect) {
        HashMap<String, DataCollect> list;
        if((list=store.get("Sy"))==null) {
            list = new HashMap<>();
            store.put("Sy", list);
        } else if (list.containsKey(name))
        {
            list.put(name,dataCollect);
            commit();
        }
        return this;
    }

    /**
     * Sums the sizes of all inner maps, so maps of 2 and 3 entries give 5.
     */
    public int getTotalSurveyCount() {
        if(store==null)
            return 0;
        int count=0;
        for(HashMap<String, DataCollect> collects:store.values())
            count+=collects.size();
        return count;
   }

    /**
     * Uses the entry's current survey value as the source key.
     */
    public Store moveTo(String uploadedKey,DataCollect value)
    {
        if(value==null)
            return this;
        moveTo(value.getSurveyVal(),uploadedKey,value);
       return this;
    }
    /**
     * Both keys come without the type, which is appended from the value, so an entry of type "B"
     * moved from "A" to "C" goes from "AB" to "CB" under its survey name.
     */
    public Store moveTo(String existingKey,String uploadedKey,DataCollect value)
    {
        if(value==null)
            return this;
        String filename=value.getSurveyName();
        String surveyType=value.getSurveyType();
        // The value records the new survey value without the type suffix, which addNewSurvey
        // adds, before it is re-filed.
        value.setSurveyVal(uploadedKey);
        existingKey=existingKey+surveyType;
        uploadedKey=uploadedKey+surveyType;

        if(store.containsKey(existingKey))
        {
            store.get(existingKey).remove(filename);
        }
        if(!store.containsKey(uploadedKey))
        {
        store.put(uploadedKey,new HashMap<>());
        }
          store.get(uploadedKey).put(""+filename,value);
          commit();
       return this;
   }
    /**
     * An unknown key gets an empty map added, so counting also creates the key, though it is not
     * saved.
     */
    public int getSurveyCount(String key) {
       HashMap<String,DataCollect> collects=get(key);
       if(collects==null)
       {
           collects=new HashMap<>();
           store.put(key,collects);
       }
       return collects.size();
   }
    /**
     * Deletes the file of each stored survey by name, then drops the key and saves. When the key
     * maps to an empty map the method returns early and the key stays.
     */
    public void clearsync(String key) {
        if(store!=null && store.containsKey(key))
        {
            Map<String, DataCollect> copy = new HashMap<>(store.get(key));
            if(copy.isEmpty())
                return;
            for(Map.Entry<String,DataCollect> entry:copy.entrySet())
            {
                DataUtils.deleteFileFromDisk(context,entry.getKey());
            }
            store.remove(key);
            commit();
        }


    }

    /**
     * Nothing happens unless both the key and the name exist; then the file and the entry are
     * removed and the store saved.
     */
    public void clearDraft(String key, String name) {
        if(store!=null && store.containsKey(key))
        {
            if(store.get(key).containsKey(name))
            {
                DataUtils.deleteFileFromDisk(context,name);
                store.get(key).remove(name);
                commit();
            }
        }
    }

    /**
     * Every change rewrites the full store in one call.
     */
    public void commit() {
        DataUtils.saveToDisk(this);
    }
    /**
     * The file is named by the DataManager's survey name.
     */
    public void writeFile(DataManager dataManager) {
        DataUtils.writeFileToDisk(dataManager, dataManager.getSurveyName());
    }

}
