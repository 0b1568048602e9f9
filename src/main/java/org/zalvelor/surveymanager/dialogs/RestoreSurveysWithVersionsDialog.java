/*
 * Lists the saved versions of a survey so the user can choose which ones to restore. onCreateView
 * parses three arguments: "Formname", "data" as JSON text, and "versions_list" as a JSON array
 * read with Gson. Empty defaults are set first, so the views always get values. onViewCreated
 * binds the versions to a RestoreSurveysListAdapter and wires the cancel and restore buttons. The
 * host activity, taken in onAttach as an OnRestoreSurveyWithVersionConfirmChanges listener,
 * receives onRestoreCancel or onRestoreConfirm with the data and the selected versions.
 */
package org.zalvelor.surveymanager.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.adapter.RestoreSurveysListAdapter;
import org.zalvelor.surveymanager.interfaces.OnRestoreSurveyWithVersionConfirmChanges;

public class RestoreSurveysWithVersionsDialog extends DialogFragment {

    /**
     * Returns a dialog with no arguments; the caller sets "Formname", "data" and "versions_list"
     * before showing it.
     */
    public static RestoreSurveysWithVersionsDialog newInstance() {
        return new RestoreSurveysWithVersionsDialog();
    }

    private String formName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Set in onCreateView from the arguments and read by the restore button's listener.
     */
    JSONObject data;
    List<JSONObject> versions;
    Activity mHostActivity;
    RecyclerView recyclerView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //Get Values from bundles
        Bundle args = getArguments() ;
        // Defaults are assigned before parsing. If "data" fails to parse, the exception also skips
        // the versions list, which then stays empty.
        data = new JSONObject();
        versions = new ArrayList<JSONObject>();
        if(args != null){
            formName = (args.getString("Formname") != null)? args.getString("Formname") : "";

            String dataVal = args.getString("data") ;
            String versionList = args.getString("versions_list") ;

            try {
                if(dataVal != null) {
                    data = new JSONObject(dataVal) ;
                }

                if( versionList != null) {
                    // A TypeToken keeps the generic element type, which Gson needs to build the
                    // list.
                    Type listType = new TypeToken<ArrayList<JSONObject>>(){}.getType();
                    Gson gson = new Gson();
                    versions = gson.fromJson( versionList , listType );
                }

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return inflater.inflate(R.layout.layout_restore_surveylist, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() == null) {
            return;
        }

        recyclerView = getView().findViewById(R.id.recyclerView);
        ImageButton cancelBtn = getView().findViewById(R.id.cancel_btn);
        TextView formNameTxt = getView().findViewById(R.id.formName);
        Button restoreBtn = getView().findViewById(R.id.restore_btn);

        // The adapter receives the parsed list and keeps track of which versions the user has
        // selected.
        RestoreSurveysListAdapter adapter = new RestoreSurveysListAdapter(getContext(), versions);

        if (recyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }

        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener is told about the cancel; the
                    // null check covers a host that does not implement the interface.
                    dismiss();
                    if(mListener != null)
                        mListener.onRestoreCancel();
                }
            });
        }

        if (formNameTxt != null){
            formNameTxt.setText(formName);
        }

        if( restoreBtn != null ){
            restoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Resources res = getContext().getResources() ;
                    res.getString(R.string.server_error);
                    // An empty selection returns early with a toast, so the dialog stays open and
                    // the listener is not called.
                    ArrayList<String> selectedVersions = adapter.getVersions();

                    if( selectedVersions.size() < 1 ){
                        // Please select version to restore.
                        String emptyVersions = res.getString(R.string.select_restore_version);
                        showMessage(emptyVersions);
                        return;
                    }

                    // Hands the parsed survey data and the chosen versions to the host, then
                    // closes the dialog.
                    mListener.onRestoreConfirm( data, selectedVersions);
                    dismiss();

                }
            });
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The animation is set on the window attributes once the dialog and its window exist.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Apply the full-screen enter/exit animation to the dialog window.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.FullscreenDialogAnimation;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A ClassCastException from the listener cast is caught and printed, which leaves
        // mListener null.
        mHostActivity = (Activity) context;
        try {
            mListener = (OnRestoreSurveyWithVersionConfirmChanges) context;
        }catch (ClassCastException classCastException) {
            classCastException.printStackTrace();
        }
    }

    private OnRestoreSurveyWithVersionConfirmChanges mListener;

    @Override
    public int getTheme() {
        // Sets the dialog's theme by overriding getTheme instead of calling setStyle.
        return R.style.FullScreenDialog;
    }

    private void showMessage(String msg){
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
