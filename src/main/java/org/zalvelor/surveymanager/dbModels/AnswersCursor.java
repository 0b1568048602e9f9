/*
 * Writes Answers entities into the native store. put reads each field and turns the DataManager
 * answer into a String with BoxDataManager2String. It hands everything, with each property's id
 * from Answers_, to one native collect call, then writes the returned id back onto the entity.
 * Answers_ exposes the nested Factory so the store can build this cursor from a transaction and a
 * native cursor handle.
 */
package org.zalvelor.surveymanager.dbModels;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import org.zalvelor.surveymanager.converters.BoxDataManager2String;
import org.zalvelor.surveymanager.model.DataManager;

/**
 * Cursor for entity "Answers"; writes its properties through the native collect call.
 */
@SuppressWarnings("unused")
public final class AnswersCursor extends Cursor<Answers> {

    private static final Answers_.AnswersIdGetter ID_GETTER = Answers_.__ID_GETTER;
    /**
     * Each cursor has its own converter; it is used only in put, and only for a non-null answer.
     */
    private final BoxDataManager2String answerConverter = new BoxDataManager2String();
    /**
     * Property ids are cached once from Answers_; put passes 0 in their place whenever the
     * matching field is null.
     */
    private static final int __ID_responseID = Answers_.responseID.id;
    private static final int __ID_sub = Answers_.sub.id;
    private static final int __ID_answer = Answers_.answer.id;

    public AnswersCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Answers_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Answers entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(Answers entity) {
        String responseID = entity.responseID;
        // A null field gets property id 0 instead of its real id, the same value passed for every
        // unused slot in the collect call.
        int __id1 = responseID != null ? __ID_responseID : 0;
        String sub = entity.sub;
        int __id2 = sub != null ? __ID_sub : 0;
        DataManager answer = entity.answer;
        int __id3 = answer != null ? __ID_answer : 0;
        // Conversion runs only when answer is non-null, so the converter never receives null here.
        String answer_ = __id3 != 0 ? answerConverter.convertToDatabaseValue(answer) : null;
        // responseID, sub and answer fill the three string slots in that order; every other slot
        // is passed as 0, 0L, 0.0F, 0.0 or null.
        long __assignedId = collect313311(this.cursor, entity.id, 3, __id1, responseID, __id2, sub, __id3, answer_, 0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // The id returned by the native call is stored on the caller's object, so the entity and
        // this method's return value agree.
        entity.id = __assignedId;

        return entity.id;
    }

    /**
     * The factory to instantiate AnswersCursor
     */
    @SuppressWarnings("unused")
    static final class Factory implements CursorFactory<Answers> {
        @Override
        public Cursor<Answers> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new AnswersCursor(tx, cursor, boxStore);
        }
    }
}
