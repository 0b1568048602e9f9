/*
 * Lists the drafts the Store keeps under "D" plus SurveyDetails.qID, newest first. A tap reopens a
 * draft in FormActivity, and a long press deletes it after a confirmation. The list is loaded in
 * onCreate and given to a static adapter in onViewCreated. Deleting a draft, or returning from the
 * form with request code 1, runs refresh, which reloads the same map, replaces the adapter's
 * items, and then has OfflineFragment and SurveyDetails refresh as well.
 */
package org.zalvelor.surveymanager.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.zalvelor.surveymanager.FormActivity;
import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.SurveyDetails;
import org.zalvelor.surveymanager.adapter.DraftSurveyAdapter;
import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.model.DataManager;
import org.zalvelor.surveymanager.model.SurveyList;
import org.zalvelor.surveymanager.utils.DataUtils;
import org.zalvelor.surveymanager.utils.Store;

/**
 * Displays the list of survey that are not submitted to the server.
 */

public class DraftsFragment extends BaseFragment implements AdapterView.OnItemClickListener {


    private JSONArray list;
    private String unusedText;
    /**
     * Static, so every instance shares it, and refresh updates the adapter built by the latest
     * onViewCreated.
     */
    private static DraftSurveyAdapter surveyListAdapter;
    private SurveyList[] surveyLists;
    /**
     * Draft entries sorted newest first; this stays null if the Store has no map for the key or if
     * sorting throws.
     */
    List<Map.Entry<String, DataCollect>> draftMap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {


                // The key uses the static SurveyDetails.qID rather than fragment arguments, so
                // that field must already hold the current survey's id. A missing map makes
                // sortByTime throw on the null map, and the catch swallows it.
                draftMap = sortByTime((HashMap<String, DataCollect>) Store.instance().get("D" + SurveyDetails.qID));
            } catch(Exception e){
                e.printStackTrace();
            }
        }

        @Nullable
        @Override
        public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
        savedInstanceState){
            return inflater.inflate(R.layout.fragment_drafts, container, false);
        }

        @Override
        public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState){
            ListView listView = view.findViewById(R.id.lv_survey);
            // mActivity is the host captured by BaseFragment.onAttach; a null draftMap is passed
            // to the adapter as it is.
            surveyListAdapter = new DraftSurveyAdapter(mActivity, draftMap);
            listView.setAdapter(surveyListAdapter);
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    DraftSurveyAdapter mapListAdapter = (DraftSurveyAdapter) adapterView.getAdapter();
                    final DataCollect item = mapListAdapter.getItem(position);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setTitle("Remove Draft");
                    alertDialog.setMessage("Are you sure?");
                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion runs in this order: the Store entry is cleared, the adapter
                            // row is removed, and refresh reloads from the Store. clearDraft's key
                            // is built from the item's own survey type. If clearDraft throws, the
                            // row stays and only the error toast is shown.
                            try {
                                Store.instance().clearDraft("D"+item.getSurveyType(), item.getSurveyName());
                                mapListAdapter.remove(item);
                                Toast.makeText(getContext(), "Successfully deleted!", Toast.LENGTH_SHORT).show();
                                refresh();
                            } catch (Exception e) {
                                Log.d("exception", String.valueOf(e.getMessage()));
                                Toast.makeText(getContext(), "Error! Try again", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
                    // No only closes the dialog; nothing is removed.
                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
                    alertDialog.show();

                    // Returning true consumes the long press, so onItemClick does not also fire
                    // for it.
                    return true;
                }
            });

            listView.setOnItemClickListener(this);


    }

        @Override
        public void onActivityResult ( int requestCode, int resultCode, @Nullable Intent data){
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1) {
                refresh();
            }
        }

        @Override
        public void onItemClick (AdapterView < ? > parent, View view,int position, long id){
            // Opens the draft in the plain form screen, with the item as DATA and the object read
            // from disk under its survey name as DATA2. Request code 1 makes onActivityResult
            // refresh the list on return.
            DraftSurveyAdapter mapListAdapter = (DraftSurveyAdapter) parent.getAdapter();
            DataCollect item = mapListAdapter.getItem(position);
            Intent intent = new Intent(mActivity, FormActivity.class);
            intent.putExtra("DATA", item);
            intent.putExtra("DATA2", (DataManager) DataUtils.getFileFromDisk(getContext(), item.getSurveyName()));

            startActivityForResult(intent, 1);

        }


        /**
         * Sorts entries by updatedTime with String.compareTo negated, so the order is reverse
         * lexicographic; for example, "9" comes before "10". A null map or a null updatedTime
         * throws, and the callers only print the exception.
         */
        private static List<Map.Entry<String, DataCollect>> sortByTime 
        (HashMap hMap){
            List<Map.Entry<String, DataCollect>> list =
                    new LinkedList<Map.Entry<String, DataCollect>>(hMap.entrySet());
            // Reverse sorting
            Collections.sort(list, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    DataCollect val1 = (DataCollect) ((Map.Entry) o1).getValue();
                    DataCollect val2 = (DataCollect) ((Map.Entry) o2).getValue();
                    String time1 = val1.getUpdatedTime();
                    String time2 = val2.getUpdatedTime();
                    return -time1.compareTo(time2);

                }


            });


            return list;
        }

        private static List<Map.Entry<String, DataCollect>> sortByType
        (HashMap hMap){
            List<Map.Entry<String, DataCollect>> list =
                    new LinkedList<Map.Entry<String, DataCollect>>(hMap.entrySet());
            // Reverse sorting
            Collections.sort(list, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    DataCollect val1 = (DataCollect) ((Map.Entry) o1).getValue();
                    DataCollect val2 = (DataCollect) ((Map.Entry) o2).getValue();
                    String type1 = val1.getSurveyType();
                    String type2 = val2.getSurveyType();
                    return -type1.compareTo(type2);

                }


            });


            return list;
        }

        /**
         * Reloads the drafts from the Store and replaces the adapter's items. Any exception,
         * including a missing map or an adapter that was never created, is printed and skips the
         * OfflineFragment and SurveyDetails refreshes that follow.
         */
        public void refresh () {
            try {
                draftMap = sortByTime((HashMap<String, DataCollect>) Store.instance().get("D" + SurveyDetails.qID));

                surveyListAdapter.addItems(draftMap);
                surveyListAdapter.notifyDataSetChanged();
                   new OfflineFragment().refresh(1);
                    new SurveyDetails().refreshSurveyDetails();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
