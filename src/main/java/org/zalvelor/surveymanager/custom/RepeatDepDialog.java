package org.zalvelor.surveymanager.custom;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.adapter.RepeatPagerAdapter;
import org.zalvelor.surveymanager.model.Questions;

/**
 * Full-screen dialog with one page per repetition of a repeater question; each page lists the
 * questions that depend on that repeater.
 */
public class RepeatDepDialog extends DialogFragment {
    // The form's own question objects, so the answers given here land in the form.
    private ArrayList<Questions> questions;
    private int questionNumber;
    private int repeatCount;

    /**
     * The fields are set directly rather than as arguments, so a recreated dialog has none. The
     * list is shared with the form, not copied.
     */
    public static RepeatDepDialog getInstance(ArrayList<Questions> questions, int questionNumber, int repeatCount) {
        RepeatDepDialog dialog = new RepeatDepDialog();
        dialog.questions = questions;
        dialog.questionNumber = questionNumber;
        dialog.repeatCount = repeatCount;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is built, which happens after onCreate.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_repeat_dep, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated without its questions (e.g. after the process was killed): nothing to show.
        if (questions == null) {
            // Allows state loss because this runs while the fragment is being restored.
            dismissAllowingStateLoss();
            return;
        }
        ViewPager pager = view.findViewById(R.id.repeat_pager);
        // Pages go in the child fragment manager, so they belong to this dialog and go when it
        // does.
        pager.setAdapter(new RepeatPagerAdapter(getChildFragmentManager(), questions, questionNumber, repeatCount));
        // Answers are already in the shared question objects, so closing is all that is left.
        view.findViewById(R.id.btn_repeat_done).setOnClickListener(v -> dismiss());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // A text answer is stored when its field loses focus.
        View focused = getDialog() != null ? getDialog().getCurrentFocus() : null;
        if (focused != null)
            focused.clearFocus();
        super.onDismiss(dialog);
    }
}
