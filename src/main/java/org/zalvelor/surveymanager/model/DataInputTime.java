/*
 * Pair of time lists that Firebase can map. toMap writes them under "initialtime" and
 * "updatetime", and @Exclude keeps toMap itself out of the bean mapping. Both lists start empty
 * and have getters but no setters, so in this code entries change only through the lists the
 * getters return.
 */
package org.zalvelor.surveymanager.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class DataInputTime implements Serializable{

    public static final String INITIAL_TIME = "initialtime";
    public static final String UPDATE_TIME = "updatetime";
    private List<Object> initialtime =new ArrayList<>();
    private List<Object> updatetime= new ArrayList<>();
    
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put(UPDATE_TIME, updatetime);
        result.put(INITIAL_TIME, initialtime);
        return result;
    }


    public List<Object> getUpdatetime() { return updatetime; }




    public List<Object> getInitialtime() { return initialtime; }


}
