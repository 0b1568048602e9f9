/*
 * Groups the string names used for analytics into three nested holders: page names, property keys
 * and event names. Every value is a public, non-static, non-final instance field, so a caller must
 * create a holder, such as new Analytics.Events(), to read one. Any holder can reassign its own
 * copy without affecting other instances. Because the nested classes are static, they can be
 * created without an Analytics object.
 */
package org.zalvelor.surveymanager.constants;

public class Analytics {

    /**
     * Page names. A field name and its string do not always match: GROUPED_FORMS carries
     * "grouped_form_activity", so search by the string when tracing where a page is reported.
     */
    public static class Pages
    {
        public String NEW_FORMS = "new_forms";
        public String MANAGE_FORMS = "manage_forms";
        public String GROUPED_FORMS = "grouped_form_activity";
        public String RESPONSE_PAGE  = "response_page";
    }

    /**
     * Property keys. The strings, not the field names, are the keys: GROUPED_FORM_TYPE yields
     * "group_form_type" and EVENT_TIME_IN_MS yields "event_time_in_millis". Renaming a field
     * leaves the key unchanged, but editing a string changes it.
     */
    public static class Properties
    {
        public String ADMIN_ID = "admin_id";
        public String SUPER_ADMIN_ID = "super_admin_id";
        public String COMPANY_NAME = "company_name";
        public String ORIGIN_PAGE = "origin_page";
        public String SURVEY_NAME = "survey_name";

        public String QID = "qid";
        public String GROUPED_FORM = "grouped_form";
        public String SURVEY_LOCKED = "survey_locked";
        public String TOTAL_QUESTIONS = "total_questions";
        public String TOTAL_QUESTIONS_FILLED = "total_questions_filled";
        public String GROUP_ID = "group_id";
        public String SUB_QIDS = "sub_qids";
        public String EVENT = "event";
        public String TOT_RESPONSES_DOWNLOADED = "tot_responses_downloaded";
        public String TOT_RESTORED_SUCCESS = "tot_restored_success";
        public String TOT_RESTORED_FAILED = "tot_restored_failed";
        public String COMPLETED_WITH_ERROR = "completed_with_error";
        public String TIME_PERIOD_SELECTED = "time_period_selected";
        public String MASTER_FORM_NAME = "master_form_name";
        public String GROUPED_FORM_TYPE = "group_form_type";
        public String MASTER_FORM = "master_form";
        public String SUB_FORM = "sub_form";
        public String USERNAME = "username";
        public String EVENT_TIME_IN_MS = "event_time_in_millis";
        public String SUB_ID = "sub_id";
        public String TAB_SELECTED = "tab_selected";
        public String RESPONSE_ID = "response_id";
        public String ENABLED = "enabled";
        public String LANGUAGE_CHANGED = "language_changed";
        public String FAILED_REASON = "failed_reason";
        public String NO_INTERNET = "no_internet";
        /**
         * FORM_COMPLETED maps to the bare key "completed", which is distinct from the
         * "completed_with_error" key above despite the shared word.
         */
        public String FORM_COMPLETED = "completed";
        public String SYNC_STATUS = "sync_status";
        public String DISCARDED = "discarded";
    }

    /**
     * Event names, all in lower snake case. Some differ in wording from their field, for example
     * NUM_SURVEYS_DISPLAYED gives "number_of_surveys_displayed".
     */
    public static class Events
    {
        public String NUMBER_OF_ORGS_DISPLAYED = "number_of_orgs_displayed";
        public String ON_ORG_SELECTED = "on_org_selected";
        public String NUM_SURVEYS_DISPLAYED = "number_of_surveys_displayed";
        public String ON_SURVEY_SELECTED = "on_survey_selected";
        public String BACK_FROM_FORMS_TO_ORG = "back_from_forms_to_org";
        public String APP_IN_BACKGROUND = "app_in_background";
        public String APP_IN_FOREGROUND = "app_in_foreground";
        public String ON_RESPONSE_RESTORED = "on_response_restored";
        public String ON_TAB_SELECTED = "on_tab_selected";
        public String ON_RESPONSE_SELECTED = "on_response_selected";
        /**
         * The string names an "all responses" page, which is wordier than the field name suggests.
         */
        public String BACK_FROM_RESPONSE_PAGE_TO_MANAGE_FORMS = "back_from_all_responses_page_to_manage_forms";
        public String SYNC_ALL = "sync_all";
        public String ON_AUTO_REFRESH_SETTING_CHANGED = "on_auto_refresh_setting_changed";
        public String AUTO_REFRESH_SURVEYS = "auto_refresh_surveys";
        public String MANUAL_REFRESH_SURVEYS = "manual_refresh_surveys";
        public String REMOVE_SYNCED_SURVEYS = "remove_synced_surveys";
        public String ON_PROFILE_PAGE_SELECTED = "on_profile_page_selected";
        public String ON_LANGUAGE_CHANGED = "on_language_changed";
        public String ON_ABOUT_US_PAGE_SELECTED = "on_about_us_page_selected";
        public String ON_APP_UPDATE_CLICKED = "on_app_update_clicked";
        public String ON_LOGOUT = "on_logout";
        public String ON_LOGIN = "on_login";
        public String ON_LOGIN_ERROR = "on_login_error";
        public String ON_SURVEY_FILLED = "on_survey_filled";
    }
}
