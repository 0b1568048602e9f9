/*
 * Builds a flat answer list from a list of Questions, with one entry per question in list order.
 * The list is computed once, in the constructor. For each question, fillAnswer checks visibility,
 * calling isVisible for dependent ones, then converts the stored answer by QuestionType. The
 * result can be an option index, an option name, a raw value, per-slot Booleans or a lat/lng JSON
 * string, and hidden or unanswered positions get null. Questions with a RepeatDependence get a
 * nested list, one entry per repetition, sized from the rCount of the question they point to.
 */
package org.zalvelor.surveymanager.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.zalvelor.surveymanager.custom.SerializableSparseArray;

public class Question implements Serializable {

    private static final String TAG = Question.class.getSimpleName();

    private final ArrayList<Questions> questionsList;
    private ArrayList answers = new ArrayList();

    public Question(ArrayList<Questions> questionsList) {
        this.questionsList = questionsList;
        for (Questions question : questionsList) {

            // RepeatDependence is a 1-based position in questionsList. For example, a value of 2
            // reads rCount from index 1 and runs fillAnswer for repetitions 0 to rCount-1. An
            // rCount of 0 gives an empty nested list.
            if (question.RepeatDependence > 0) {
                int repeatCount = questionsList.get(question.RepeatDependence - 1).rCount;
                answers.add(getArrayForRepeatDep(repeatCount, question, true));
            } else fillAnswer(answers, question, 0);
        }
    }

    /**
     * Reports whether a question is shown for repetition quesIndex. Any exception, such as a bad
     * parent position or a failed visibility lookup, yields false instead of propagating.
     */
    private boolean isVisible(Questions question, int quesIndex) {
        try {
            if (question.QuestionParent == 0)
                return question.isVisible.get(quesIndex);
            else {
                // For a double-dependent question, three conditions must all hold: its own flag,
                // the parent having OptionDependent, and the grandparent falling in AgeRange. The
                // grandparent is found through the parent's own 1-based QuestionParent.
                if (question.isDoubleDependent) {
                    Questions parentQues = questionsList.get(question.QuestionParent - 1);
                    return question.isVisible.get(quesIndex) && parentQues.contains(quesIndex, question.OptionDependent) && questionsList.get(parentQues.QuestionParent - 1).inRangeBetween(quesIndex, question.AgeRange);
                } else {
                    // With a single parent, the question is shown only if its own flag is set and
                    // the parent either has OptionDependent or falls in AgeRange.
                    boolean isVisiblePar2;
                    Questions parentQues = questionsList.get(question.QuestionParent - 1);
                    isVisiblePar2 = question.isVisible.get(quesIndex);
                    if (isVisiblePar2) {
                        isVisiblePar2 = parentQues.contains(quesIndex, question.OptionDependent) || parentQues.inRangeBetween(quesIndex, question.AgeRange);
                    } else {
                        isVisiblePar2 = false;
                    }
                    return isVisiblePar2;
                }

            }
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Appends exactly one element to answerList for repeatIndex, either an answer or null. That keeps
     * answers aligned with question positions.
     */
    private void fillAnswer(List answerList, Questions q, int repeatIndex) {

        // A hidden non-repeating question still adds null, so positions stay aligned, and a
        // missing visibility entry counts as hidden. Repeating questions skip this check and go
        // through isVisible, which also checks the parent.
        if (!q.isVisible.get(repeatIndex, false) && q.RepeatDependence == 0) {
            answerList.add(null);
        } else {
            if (q.RepeatDependence > 0 && !isVisible(q, repeatIndex))
                answerList.add(null);
            else {

                SerializableSparseArray sa = q.answer;
                String mapAnswer;
                int pos;
                switch (q.QuestionType) {
                    case "Selected Dropdown":
                        // A get0 result of -1 means no selection. Selected Dropdown stores the
                        // index itself, while Radio stores the option name at that index.
                        pos = q.get0(repeatIndex);
                        if (pos != -1) {
                            answerList.add(pos);
                        } else {
                            answerList.add(null);
                        }
                        break;
                    case "Radio":
                        pos = q.get0(repeatIndex);
                        if (pos != -1)
                            answerList.add(q.OptionNames.get(pos));
                        else {
                            answerList.add(null);
                        }
                        break;
                    case "Picture Input":
                        if (sa.indexOfKey(repeatIndex) != -1) {
                            answerList.add(sa.get(repeatIndex));
                        } else {
                            answerList.add(null);
                        }
                        break;


                    case "Checkbox":
                        // MaximumChoiceCharacters is used here as the slot count, and a count
                        // below 1 gives null.
                        if (q.MaximumChoiceCharacters < 1) {
                            answerList.add(null);
                        } else {
                            // When there are fewer slots than options and contains(repeatIndex,
                            // last option index) is true, the answer collapses to "none". For
                            // example, with 3 slots and 5 options, contains(repeatIndex, 4) being
                            // true gives "none"; otherwise the answer is 3 Booleans.
                            if (q.MaximumChoiceCharacters < q.OptionNames.size() && q.contains(repeatIndex, q.OptionNames.size() - 1)) {
                                Log.d(TAG, "quesIndex = : " + q.QuestionIndex);
                                answerList.add("none");
                            } else {
                                answerList.add(getArrayForRepeatDep2(q.MaximumChoiceCharacters, q, repeatIndex));
                            }
                        }
                        break;
                    case "Subjective":

                        if (sa.indexOfKey(repeatIndex) != -1) {
                            answerList.add(sa.get(repeatIndex));
                        } else {
                            answerList.add(null);
                        }
                        break;


                    case "Button":
                        // Button answers ignore repeatIndex. getArrayForRepeatDep with parChek
                        // false reads answer keys 0 to n-1, and n defaults to 3 when numDropdown
                        // is 0.
                        answerList.add(getArrayForRepeatDep(q.numDropdown == 0 ? 3 : q.numDropdown, q, false));
                        break;

                    case "Map":
                        if (sa.indexOfKey(repeatIndex) != -1 && sa.get(repeatIndex) != null) {
                            // The answer is split on single spaces. For example, "a 12.5 b c 77.1"
                            // gives 12.5 at index 1 and 77.1 at index 4, which are stored as a
                            // JSON object with lat 12.5 and lng 77.1. A double space creates an
                            // empty token that shifts these indices. Fewer than five tokens, or a
                            // value that fails to parse, gives null.
                            mapAnswer = (String) sa.get(repeatIndex);

                            // Coordinates are read from the second and fifth space-separated tokens
                            String[] arrCood = mapAnswer.split(" ");
                            if (arrCood.length > 4) {
                                try {
                                    double latitude = Double.parseDouble(arrCood[1].trim());
                                    double longitude = Double.parseDouble(arrCood[4].trim());
                                    JSONObject locationObj = new JSONObject();
                                    locationObj.put("lat", latitude);
                                    locationObj.put("lng", longitude);
                                    answerList.add(locationObj.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    answerList.add(null);

                                }
                            } else {
                                answerList.add(null);

                            }
                        } else {
                            answerList.add(null);
                        }

                        break;
                    // Any other type stores the raw answer for this repetition, or null when none
                    // exists.
                    default:
                        if (sa.indexOfKey(repeatIndex) != -1) {
                            answerList.add(sa.get(repeatIndex));
                        } else {
                            answerList.add(null);
                        }
                        break;
                }
            }
        }
    }

    private Object getArray(Questions q) {

        return null;
    }

    /**
     * With parChek true, fillAnswer runs for each repetition, so every entry follows the
     * visibility and type rules. With parChek false, Checkbox and Radio read slot i of repetition
     * 0, Button reads answer key i, and other types add nothing.
     */
    private Object getArrayForRepeatDep(int repeatCount, Questions q, boolean parChek) {
        ArrayList lis = new ArrayList();
        for (int i = 0; i < repeatCount; i++) {

            if (parChek) {
                fillAnswer(lis, q, i);
            } else {
                switch (q.QuestionType) {
                    case "Checkbox":
                    case "Radio":
                        lis.add(q.contains(0, i));
                        break;
                    case "Button":
                        lis.add(q.answer.get(i));
                        break;
                }
            }
        }
        return lis;
    }

    /**
     * One entry per slot for repeatIndex. Types not listed add nothing, which leaves the list
     * empty.
     */
    private Object getArrayForRepeatDep2(int repeatCount, Questions q, int repeatIndex) {
        ArrayList lis = new ArrayList();
        // Checkbox and Radio read the given repetition, but Button reads answer key slot whatever
        // repeatIndex is.
        for (int slot = 0; slot < repeatCount; slot++) {
            switch (q.QuestionType) {
                case "Checkbox":
                case "Radio":
                    lis.add(q.contains(repeatIndex, slot));
                    break;
                case "Button":
                    lis.add(q.answer.get(slot));
                    break;
            }
        }
        return lis;
    }


    /**
     * Returns the list built in the constructor, which is never recomputed, so later changes to
     * the Questions objects are not reflected.
     */
    public ArrayList<Object> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<Object> answers) {
        this.answers = answers;
    }
}
