/*
 * Holds one survey question, filled from JSON under the keys named in its SerializedName
 * annotations, together with response state for each int index. Chosen option numbers are kept as
 * integer sets in answers and managed through add, remove, clear, get0 and getIterator. Text
 * replies are kept as strings in answer: put writes them and inRangeBetween parses them. The two
 * contains overloads and inRangeBetween test a stored response against option numbers or a numeric
 * range. The class is Serializable, so this state can be carried through Java serialization.
 */
package org.zalvelor.surveymanager.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.zalvelor.surveymanager.custom.SerializableSparseArray;

public class Questions implements Serializable {
    /**
     * Flags for each index, keyed by the same int index as answer and answers; within this class
     * only toString reads them.
     */
    public SerializableSparseArray<Boolean> isVisible = new SerializableSparseArray<Boolean>();
    public SerializableSparseArray<Boolean> isConnected = new SerializableSparseArray<Boolean>();
    public SerializableSparseArray<Boolean> isError = new SerializableSparseArray<Boolean>();
    /**
     * Text reply for each index, written by put or setAnswer and parsed as an int by
     * inRangeBetween.
     */
    public SerializableSparseArray<String> answer = new SerializableSparseArray<String>();
    public int rCount;
    /**
     * Chosen option numbers for each index; each entry is a set, so adding the same number twice
     * keeps only one copy.
     */
    public SerializableSparseArray<HashSet<Integer>> answers = new SerializableSparseArray<HashSet<Integer>>();

    /**
     * Fields from here down are read from JSON under the key in each SerializedName annotation,
     * not under the Java field name.
     */
    @SerializedName("Age_Range")
    public int[] AgeRange;
    @SerializedName("geoLoc")
    public String geoLoc;
    @SerializedName("Qn")
    public String Question;
    @SerializedName("Urdu_Question")
    public String uQuestion;
    @SerializedName("S_Qn")
    public String hQuestion;
    @SerializedName("Qn_Num")
    public int QuestionNumber;
    @SerializedName("Qn_In")
    public String QuestionIndex;
    @SerializedName("Qn_Type")
    public String QuestionType;
    @SerializedName("Parent_Dep")
    public int QuestionParent;
    @SerializedName("Opt_Dep")
    public int[] OptionDependent;
    @SerializedName("Repeater")
    public boolean Repeater;
    @SerializedName("Opt_Name")
    public List<String> OptionNames = new ArrayList<String>();
    @SerializedName("Option_names_Oriya")
    public List<String> OptionNamesOriya;
    @SerializedName("Is_Mandt")
    public boolean IsMandatory;
    @SerializedName("Is_Cond")
    public boolean IsConditional;
    @SerializedName("Is_Range")
    public boolean IsRange;
    @SerializedName("Min_Char")
    public int MinimumChoiceCharacters;
    @SerializedName("Max_Char")
    public int MaximumChoiceCharacters;
    @SerializedName("Parent_Age")
    public int Parent_Age;
    @SerializedName("Parent_Repeat")
    public int RepeatDependence;
    @SerializedName("S_Opt_Name")
    public List<String> Hindi_Options;
    @SerializedName("Urdu_Options")
    public List<String> Urdu_Options;
    @SerializedName("Qn_Repeat")
    public int[] QuestionRepeat;
    @SerializedName("is_double_dependent")
    public boolean isDoubleDependent;
    @SerializedName("IS_Anomaly")
    public boolean IsAnomaly;
    @SerializedName("Qn_num_drop")
    public int numDropdown;


    /**
     * Creates the set the first time an index is used. A number of -1 is ignored because get0
     * returns -1 to mean no choice, so passing that result back in stores nothing.
     */
    public void add(int index, int number) {
        if (number == -1)
            return;
        HashSet<Integer> integers = answers.get(index);
        if (integers == null) {
            integers = new HashSet<>();
            answers.put(index, integers);
        }
        integers.add(number);
    }

    public void put(int index, String value) {
        answer.put(index, value);
    }

    /**
     * Returns false when the index has no set yet, and unlike get0 it does not create one.
     */
    public boolean contains(int index, int number) {
        HashSet<Integer> integers = answers.get(index);
        if (integers == null)
            return false;
        return integers.contains(number);
    }

    /**
     * Returns true when any of the given numbers is in the index's set: with a set of {5} and
     * numbers {2, 5}, the loop ORs false and then true. A null or empty array gives false.
     */
    public boolean contains(int index, int[] number) {
        HashSet<Integer> integers = answers.get(index);
        if (integers == null)
            return false;
        if (number == null)
            return false;
        boolean contains = false;
        for (int i = 0; i < number.length; i++) {
            contains |= integers.contains(number[i]);
        }
        return contains;
    }

    /**
     * Reads number as an inclusive min and max at positions 0 and 1: an answer of "25" with {18,
     * 60} gives 18 <= 25 <= 60, so true. An empty or null answer, a null array or an empty array
     * gives false. A non-numeric answer makes Integer.parseInt throw NumberFormatException.
     */
    public boolean inRangeBetween(int index, int[] number) {
        String value = answer.get(index);
        if (TextUtils.isEmpty(value))
            return false;
        return !(number == null) && !(number.length == 0) && number[0] <= Integer.parseInt(value) && Integer.parseInt(value) <= number[1];
    }

    public void remove(int index, int number) {
        HashSet<Integer> integers = answers.get(index);
        if (integers == null)
            return;
        integers.remove(number);
    }

    /**
     * Empties the set but leaves it in answers, so later lookups see an empty set, not null.
     */
    public void clear(int index) {
        HashSet<Integer> integers = answers.get(index);
        if (integers == null)
            return;
        integers.clear();
    }

    /**
     * Returns one element of the set, or -1 when it is empty. HashSet has no defined order, so
     * when several numbers are stored, which one comes back does not depend on the order they were
     * added. As a side effect, a missing set is created and stored.
     */
    public Integer get0(int index) {
        HashSet<Integer> set = answers.get(index);
        if (set == null) {
            set = new HashSet<Integer>();
            answers.put(index, set);
        }
        Iterator<Integer> iterator = set.iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return -1;
    }

    /**
     * Like get0, this stores an empty set when none exists, so it never returns null. The iterator
     * runs over the live set, so calling add for this index during iteration makes the next step
     * throw ConcurrentModificationException.
     */
    public Iterator<Integer> getIterator(int index) {
        HashSet<Integer> set = answers.get(index);
        if (set == null) {
            set = new HashSet<Integer>();
            answers.put(index, set);
        }
        return set.iterator();
    }

    /**
     * Arrays are printed with Arrays.toString, so a null array shows as "null" and does not throw.
     */
    @Override
    public String toString() {
        return "Questions{" +
                "Age_Range=" + Arrays.toString(AgeRange) +
                ", isVisible=" + isVisible +
                ", isConnected=" + isConnected +
                ", isError=" + isError +
                ", answer=" + answer.toString() +
                ", rCount=" + rCount +
                ", answers=" + answers.toString() +
                ", geoLoc='" + geoLoc + '\'' +
                ", Qn='" + Question + '\'' +
                ", uQuestion='" + uQuestion + '\'' +
                ", S_Qn='" + hQuestion + '\'' +
                ", Qn_Num=" + QuestionNumber +
                ", Qn_In='" + QuestionIndex + '\'' +
                ", Qn_Type='" + QuestionType + '\'' +
                ", Parent_Dep=" + QuestionParent +
                ", Opt_Dep=" + Arrays.toString(OptionDependent) +
                ", Repeater=" + Repeater +
                ", Opt_Name=" + OptionNames +
                ", OptionNamesOriya=" + OptionNamesOriya +
                ", Is_Mandt=" + IsMandatory +
                ", Is_Cond=" + IsConditional +
                ", Min_Char=" + MinimumChoiceCharacters +
                ", Max_Char=" + MaximumChoiceCharacters +
                ", Parent_Age=" + Parent_Age +
                ", Parent_Repeat=" + RepeatDependence +
                ", S_Opt_Name=" + Hindi_Options +
                ", Urdu_Options=" + Urdu_Options +
                ", Qn_Repeat=" + Arrays.toString(QuestionRepeat) +
                ", IsAnomaly=" + IsAnomaly +
                ", Qn_num_drop=" + numDropdown +
                '}';
    }

    public SerializableSparseArray<String> getAnswer() {
        return answer;
    }

    /**
     * Replaces the whole map that put writes to, so every earlier text reply on this object is
     * dropped.
     */
    public void setAnswer(SerializableSparseArray<String> answer) {
        this.answer = answer;
    }
}
