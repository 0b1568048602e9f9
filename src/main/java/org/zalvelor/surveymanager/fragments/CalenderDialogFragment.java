/*
 * Shows a dialog with month and year spinners and reports the chosen pair, together with the
 * Questions object given at construction, to the caller's listener. Constructing the dialog also
 * wires up the spinners and buttons and shows it, so the constructor is the only call needed. The
 * spinners' selection callbacks keep selectedMonth and selectedYear current, and the select button
 * reads them.
 */
package org.zalvelor.surveymanager.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Calendar;

import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.constants.AppConstant;
import org.zalvelor.surveymanager.model.Questions;

/**
 * Displays month year selection component in a dialog box.
 */

public class CalenderDialogFragment extends Dialog {

    private Context mContext;

    private Spinner spinnerMonth, spinnerYear;
    private Button buttonSelect, buttonCancel;

    /**
     * Set only by the spinner listeners below, and read when Select is pressed.
     */
    private int selectedMonth, selectedYear;
    private ArrayAdapter spinnerMonthAdapter;
    private ArrayAdapter spinnerYearAdapter;
    private ArrayAdapter spinnerDateAdapter;
    private Spinner spinnerDate;
    private int selectedDate;
    private ArrayList<String> years = new ArrayList<>();

    public interface OnClickListener {
        void onClick(int month, int year, Questions questions);
    }

    public CalenderDialogFragment(@NonNull Context context, OnClickListener onClickListener, Questions ques) {
        super(context);
        mContext = context;
        // requestWindowFeature has to run before setContentView, because a window feature cannot
        // be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.layout_calender_dialog);

        spinnerMonth = findViewById(R.id.spinnerMonth);
        spinnerYear = findViewById(R.id.spinnerYear);
        buttonSelect = findViewById(R.id.buttonSelect);
        buttonCancel = findViewById(R.id.buttonCancel);

        buttonSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, Select still closes the dialog.
                if (onClickListener != null)
                    onClickListener.onClick(selectedMonth + 1, selectedYear, ques);
                dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        // Calendar.MONTH is zero-based, so the month spinner opens at the index one below the
        // current month's number; in the fifth month, for example, it opens at index 4.
        final Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);
        // Years run from the current year down to 1900, so index 0, which is selected below, is
        // the current year.
        for (int i = currentYear; i >= 1900; i--) {
            years.add(i + "");
        }


        spinnerMonthAdapter = new ArrayAdapter(mContext, R.layout.spinner_item, AppConstant.months);
        spinnerMonth.setAdapter(spinnerMonthAdapter);
        spinnerMonth.setSelection(month);

        spinnerYearAdapter = new ArrayAdapter(mContext, R.layout.spinner_item, years);
        spinnerYear.setAdapter(spinnerYearAdapter);
        spinnerYear.setSelection(0);
        spinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is stored minus one and Select adds one back, so the listener
                // receives the spinner position itself; position 4, for example, yields month 4.
                selectedMonth = position - 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Parses the label back from the years list, which holds only digit strings.
                selectedYear = Integer.parseInt(adapterView.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        show();
    }


}
