/*
 * Holds a fixed survey form for an Anganwadi centre as a JSON array of 27 question objects. The
 * questions are numbered 1 to 27 in array order. Each object carries the same sixteen keys: prompt
 * text, help text, a short answer keyword, an answer type, a unit, mandatory and conditional
 * flags, length or choice bounds, tabular linkage and option lists. The whole form lives in one
 * compile-time String constant, so anything that reads it must parse the JSON itself. Nothing here
 * checks the text, so a malformed edit only shows up when that parse runs.
 */
package org.zalvelor.surveymanager.model;

/**
 * Only the single static constant below is declared here, so the class acts purely as a namespace.
 * Because the value is a concatenation of string literals, it is a compile-time constant
 * expression that Java inlines into each class that references it. After editing the text,
 * recompile those classes as well, or they keep the old form.
 */
public class Constant {
    /**
     * Key spelling must match exactly what readers expect, including "Minimum_Choice_Characters"
     * beside "Maximum_Choices_Characters" and lowercase "buttoncheck". Flags are the strings
     * "Yes", "No" and "FALSE", not JSON booleans, and the bounds are quoted numbers or the string
     * "Null", which differs from JSON null. Entries with Is_Conditional "Yes" also have
     * Is_Tabular_sub "Yes" and set Tabular_Type to an earlier Question_Number and Tabular_Sub to a
     * zero-based index into that question's Option_Names. For example, 5 points to 4 with index 2,
     * which is "Other", and 20 points to 17 with index 1, which is "Anganwadi Helper". For
     * Multiple Choice the maximum never exceeds the option count (22 has six options and maximum
     * 6, while 19 has two options and maximum 1).
     */
    public static final String ANGANVADI_JSON = "[{\n" +
            "\t\"Question_Number\": 1,\n" +
            "\t\"Question\": \"Village Name\",\n" +
            "\t\"Help_Text\": \"Please select name of the village from the list\",\n" +
            "\t\"Keyword\": \"vill_name\",\n" +
            "\t\"Question_Type\": \"Selected Dropdown\",\n" +
            "\t\"Units\": \"\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"Null\",\n" +
            "\t\"Maximum_Choices_Characters\": \"Null\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": [\"Pre-fed Dropdowns\"]\n" +
            "}, {\n" +
            "\t\"Question_Number\": 2,\n" +
            "\t\"Question\": \"Name of Anganwadi Centre\",\n" +
            "\t\"Help_Text\": \"\",\n" +
            "\t\"Keyword\": \"awc_name\",\n" +
            "\t\"Question_Type\": \"Subjective\",\n" +
            "\t\"Units\": \"Text\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"1\",\n" +
            "\t\"Maximum_Choices_Characters\": \"100\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": null\n" +
            "}, {\n" +
            "\t\"Question_Number\": 3,\n" +
            "\t\"Question\": \"Name of informant\",\n" +
            "\t\"Help_Text\": \"\",\n" +
            "\t\"Keyword\": \"inf_name\",\n" +
            "\t\"Question_Type\": \"Subjective\",\n" +
            "\t\"Units\": \"Text\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"1\",\n" +
            "\t\"Maximum_Choices_Characters\": \"100\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": null\n" +
            "}, {\n" +
            "\t\"Question_Number\": 4,\n" +
            "\t\"Question\": \"Designation of Informant\",\n" +
            "\t\"Help_Text\": \"Role of the informant in the Anganwadi\",\n" +
            "\t\"Keyword\": \"inf_designation\",\n" +
            "\t\"Question_Type\": \"Selected Dropdown\",\n" +
            "\t\"Units\": \"\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"1\",\n" +
            "\t\"Maximum_Choices_Characters\": \"1\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": [\"Anganwadi Worker\",\n" +
            "\t\t\"Anganwadi Helper\",\n" +
            "\t\t\"Other\"\n" +
            "\t]\n" +
            "\n" +
            "}, {\n" +
            "\t\"Question_Number\": 5,\n" +
            "\t\"Question\": \"If Others, please specify\",\n" +
            "\t\"Help_Text\": \"\",\n" +
            "\t\"Keyword\": \"designation_oth\",\n" +
            "\t\"Question_Type\": \"Subjective\",\n" +
            "\t\"Units\": \"Text\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"Yes\",\n" +
            "\t\"Minimum_Choice_Characters\": \"1\",\n" +
            "\t\"Maximum_Choices_Characters\": \"100\",\n" +
            "\t\"Is_Tabular_sub\": \"Yes\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": 4,\n" +
            "\t\"Tabular_Sub\": 2,\n" +
            "\t\"Option_Names\": null\n" +
            "}, {\n" +
            "\t\"Question_Number\": 6,\n" +
            "\t\"Question\": \"Mobile Number of Informant\",\n" +
            "\t\"Help_Text\": \"If informant doesnâ€™t have a mobile number, then request for mobile number of someone in the family\",\n" +
            "\t\"Keyword\": \"inf_contact\",\n" +
            "\t\"Question_Type\": \"Numerical\",\n" +
            "\t\"Units\": \"Whole Number\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"10\",\n" +
            "\t\"Maximum_Choices_Characters\": \"10\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": null\n" +
            "}, {\n" +
            "\t\"Question_Number\": 7,\n" +
            "\t\"Question\": \"Type of Anganwadi Centre\",\n" +
            "\t\"Help_Text\": \"\",\n" +
            "\t\"Keyword\": \"awc_type\",\n" +
            "\t\"Question_Type\": \"Selected Dropdown\",\n" +
            "\t\"Units\": \"\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"1\",\n" +
            "\t\"Maximum_Choices_Characters\": \"1\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": [\"Main Anganwadi\",\n" +
            "\t\t\"Mini Anganwadi\"\n" +
            "\t]\n" +
            "}, {\n" +
            "\t\"Question_Number\": 8,\n" +
            "\t\"Question\": \"Map the Anganwadi Centre\",\n" +
            "\t\"Help_Text\": \"\",\n" +
            "\t\"Keyword\": \"awc_map\",\n" +
            "\t\"Question_Type\": \"Map\",\n" +
            "\t\"Units\": \"\",\n" +
            "\t\"Is_Mandatory\": \"No\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"Null\",\n" +
            "\t\"Maximum_Choices_Characters\": \"Null\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": null\n" +
            "}, {\n" +
            "\t\"Question_Number\": 9,\n" +
            "\t\"Question\": \"Take the photo of the Anganwadi Centre\",\n" +
            "\t\"Help_Text\": \"\",\n" +
            "\t\"Keyword\": \"awc_pic\",\n" +
            "\t\"Question_Type\": \"Picture Input\",\n" +
            "\t\"Units\": \"\",\n" +
            "\t\"Is_Mandatory\": \"No\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"Null\",\n" +
            "\t\"Maximum_Choices_Characters\": \"Null\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": null\n" +
            "}, {\n" +
            "\t\"Question_Number\": 10,\n" +
            "\t\"Question\": \"Anganwadi Building Type\",\n" +
            "\t\"Help_Text\": \"\",\n" +
            "\t\"Keyword\": \"awc_bldngtype\",\n" +
            "\t\"Question_Type\": \"Selected Dropdown\",\n" +
            "\t\"Units\": \"\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"1\",\n" +
            "\t\"Maximum_Choices_Characters\": \"1\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": [\"Pucca\",\n" +
            "\t\t\"Kuccha\"\n" +
            "\t]\n" +
            "}, {\n" +
            "\t\"Question_Number\": 11,\n" +
            "\t\"Question\": \"Anganwadi Building Arrangement\",\n" +
            "\t\"Help_Text\": \"\",\n" +
            "\t\"Keyword\": \"awc_bldngagmnt\",\n" +
            "\t\"Question_Type\": \"Selected Dropdown\",\n" +
            "\t\"Units\": \"\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"1\",\n" +
            "\t\"Maximum_Choices_Characters\": \"1\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": [\"Own building\", \"Rental\", \"Temporary arrangement\"]\n" +
            "\n" +
            "}, {\n" +
            "\t\"Question_Number\": 12,\n" +
            "\t\"Question\": \"Population served by the Anganwadi\",\n" +
            "\t\"Help_Text\": \"Refers to the total population coverage of the AWC \",\n" +
            "\t\"Keyword\": \"awc_pop\",\n" +
            "\t\"Question_Type\": \"Numerical\",\n" +
            "\t\"Units\": \"Whole Number\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"0\",\n" +
            "\t\"Maximum_Choices_Characters\": \"4\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": null\n" +
            "}, {\n" +
            "\t\"Question_Number\": 13,\n" +
            "\t\"Question\": \"Number of pregnant women availing Anganwadi facility in the last year?\",\n" +
            "\t\"Help_Text\": \"Last year refers to January - December 2015\",\n" +
            "\t\"Keyword\": \"awc_pregw\",\n" +
            "\t\"Question_Type\": \"Numerical\",\n" +
            "\t\"Units\": \"Whole Number\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"1\",\n" +
            "\t\"Maximum_Choices_Characters\": \"4\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": null\n" +
            "}, {\n" +
            "\t\"Question_Number\": 14,\n" +
            "\t\"Question\": \"Number of lactating mothers availing Anganwadi facility in the last year?\",\n" +
            "\t\"Help_Text\": \"Last year refers to January - December 2015\",\n" +
            "\t\"Keyword\": \"awc_lm\",\n" +
            "\t\"Question_Type\": \"Numerical\",\n" +
            "\t\"Units\": \"Whole Number\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"0\",\n" +
            "\t\"Maximum_Choices_Characters\": \"4\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": null\n" +
            "}, {\n" +
            "\t\"Question_Number\": 15,\n" +
            "\t\"Question\": \"Number of children (0-6 years) availing Anganwadi facility in the last year?\",\n" +
            "\t\"Help_Text\": \"Last year refers to January - December 2015\",\n" +
            "\t\"Keyword\": \"awc_child\",\n" +
            "\t\"Question_Type\": \"Numerical\",\n" +
            "\t\"Units\": \"Whole Number\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"0\",\n" +
            "\t\"Maximum_Choices_Characters\": \"4\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": null\n" +
            "}, {\n" +
            "\t\"Question_Number\": 16,\n" +
            "\t\"Question\": \"Number of adolescent girls availing Anganwadi facility in the last year?\",\n" +
            "\t\"Help_Text\": \"Last year refers to January - December 2015\",\n" +
            "\t\"Keyword\": \"awc_ag\",\n" +
            "\t\"Question_Type\": \"Numerical\",\n" +
            "\t\"Units\": \"Whole Number\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"0\",\n" +
            "\t\"Maximum_Choices_Characters\": \"4\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": null\n" +
            "}, {\n" +
            "\t\"Question_Number\": 17,\n" +
            "\t\"Question\": \"Which of these basic human resources are available?\",\n" +
            "\t\"Help_Text\": \"\",\n" +
            "\t\"Keyword\": \"awc_hr\",\n" +
            "\t\"Question_Type\": \"Multiple Choice\",\n" +
            "\t\"Units\": \"\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"1\",\n" +
            "\t\"Maximum_Choices_Characters\": \"2\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": [\"Anganwadi Worker\",\n" +
            "\t\t\"Anganwadi Helper\"\n" +
            "\t]\n" +
            "}, {\n" +
            "\t\"Question_Number\": 18,\n" +
            "\t\"Question\": \"Name of Anganwadi Worker\",\n" +
            "\t\"Help_Text\": \"\",\n" +
            "\t\"Keyword\": \"aw_name\",\n" +
            "\t\"Question_Type\": \"Subjective\",\n" +
            "\t\"Units\": \"Text\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"Yes\",\n" +
            "\t\"Minimum_Choice_Characters\": \"1\",\n" +
            "\t\"Maximum_Choices_Characters\": \"100\",\n" +
            "\t\"Is_Tabular_sub\": \"Yes\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": 17,\n" +
            "\t\"Tabular_Sub\": 0,\n" +
            "\t\"Option_Names\": null\n" +
            "}, {\n" +
            "\t\"Question_Number\": 19,\n" +
            "\t\"Question\": \"Is Anganwadi Worker a resident of this village?\",\n" +
            "\t\"Help_Text\": \"Resident means a person living in the village\",\n" +
            "\t\"Keyword\": \"aw_res\",\n" +
            "\t\"Question_Type\": \"Multiple Choice\",\n" +
            "\t\"Units\": \"\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"Yes\",\n" +
            "\t\"Minimum_Choice_Characters\": \"1\",\n" +
            "\t\"Maximum_Choices_Characters\": \"1\",\n" +
            "\t\"Is_Tabular_sub\": \"Yes\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": 17,\n" +
            "\t\"Tabular_Sub\": 0,\n" +
            "\t\"Option_Names\": [\"Yes\", \"No\"]\n" +
            "}, {\n" +
            "\t\"Question_Number\": 20,\n" +
            "\t\"Question\": \"Name of Anganwadi Helper\",\n" +
            "\t\"Help_Text\": \"\",\n" +
            "\t\"Keyword\": \"ah_name\",\n" +
            "\t\"Question_Type\": \"Subjective\",\n" +
            "\t\"Units\": \"Text\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"Yes\",\n" +
            "\t\"Minimum_Choice_Characters\": \"1\",\n" +
            "\t\"Maximum_Choices_Characters\": \"100\",\n" +
            "\t\"Is_Tabular_sub\": \"Yes\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": 17,\n" +
            "\t\"Tabular_Sub\": 1,\n" +
            "\t\"Option_Names\": null\n" +
            "}, {\n" +
            "\t\"Question_Number\": 21,\n" +
            "\t\"Question\": \"Is Anganwadi Helper a resident of this village?\",\n" +
            "\t\"Help_Text\": \"Resident means a person living in the village\",\n" +
            "\t\"Keyword\": \"ah_res\",\n" +
            "\t\"Question_Type\": \"Multiple Choice\",\n" +
            "\t\"Units\": \"\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"Yes\",\n" +
            "\t\"Minimum_Choice_Characters\": \"1\",\n" +
            "\t\"Maximum_Choices_Characters\": \"1\",\n" +
            "\t\"Is_Tabular_sub\": \"Yes\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": 17,\n" +
            "\t\"Tabular_Sub\": 1,\n" +
            "\t\"Option_Names\": [\"Yes\",\n" +
            "\t\t\"No\"\n" +
            "\t]\n" +
            "}, {\n" +
            "\t\"Question_Number\": 22,\n" +
            "\t\"Question\": \"Which of these basic equipments are available?\",\n" +
            "\t\"Help_Text\": \"\",\n" +
            "\t\"Keyword\": \"awc_eq\",\n" +
            "\t\"Question_Type\": \"Multiple Choice\",\n" +
            "\t\"Units\": \"\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"1\",\n" +
            "\t\"Maximum_Choices_Characters\": \"6\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": [\"Adult 125kg/280lb Weighing scale\", \"Infant Weighing Scale\",\n" +
            "\t\t\"Baby hanging type salter Weighing scale\",\n" +
            "\t\t\"Growth monitoring chart\",\n" +
            "\t\t\"Toys for children\",\n" +
            "\t\t\"Education material / Charts\"\n" +
            "\t]\n" +
            "}, {\n" +
            "\t\"Question_Number\": 23,\n" +
            "\t\"Question\": \"Which of these basic infrastructure facilities are available? \",\n" +
            "\t\"Help_Text\": \"\",\n" +
            "\t\"Keyword\": \"awc_infra\",\n" +
            "\t\"Question_Type\": \"Multiple Choice\",\n" +
            "\t\"Units\": \"\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"1\",\n" +
            "\t\"Maximum_Choices_Characters\": \"6\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": [\"Well-constructed (maintained) Building\",\n" +
            "\t\t\"Functional Toilet for Children\",\n" +
            "\t\t\"Electricity Supply\",\n" +
            "\t\t\"Water Connection and Availability\",\n" +
            "\t\t\"Gas Connection (for cooking)\",\n" +
            "\t\t\"Dedicated space for children to play\"\n" +
            "\t]\n" +
            "}, {\n" +
            "\t\"Question_Number\": 24,\n" +
            "\t\"Question\": \"Which of these services for pregnant women and age group 0-3 years are given?\",\n" +
            "\t\"Help_Text\": \"\",\n" +
            "\t\"Keyword\": \"awc_serpw\",\n" +
            "\t\"Question_Type\": \"Multiple Choice\",\n" +
            "\t\"Units\": \"\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"1\",\n" +
            "\t\"Maximum_Choices_Characters\": \"7\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": [\"Regular Take Home Ration (THR) distribution\",\n" +
            "\t\t\"Pregnant Women Registration\",\n" +
            "\t\t\"Child Immunization (linkages with ANM)\",\n" +
            "\t\t\"Growth Monitoring\",\n" +
            "\t\t\"Identification of SAM (Severe Acute Malnourished) children\",\n" +
            "\t\t\"Referral of SAM (Severe Acute Malnourished) children\",\n" +
            "\t\t\"IFA Distribution(with neeli goli for Adolscent Girls)\"\n" +
            "\t]\n" +
            "}, {\n" +
            "\t\"Question_Number\": 25,\n" +
            "\t\"Question\": \"Which of these services for age groups (3-6) years are given?\",\n" +
            "\t\"Help_Text\": \"\",\n" +
            "\t\"Keyword\": \"awc_serchild\",\n" +
            "\t\"Question_Type\": \"Multiple Choice\",\n" +
            "\t\"Units\": \"\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"1\",\n" +
            "\t\"Maximum_Choices_Characters\": \"6\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": [\"Non-formal Education\",\n" +
            "\t\t\"Growth Monitoring\",\n" +
            "\t\t\"Regular Supplementary Nutrition\",\n" +
            "\t\t\"Deworming (Albendazol tablets)\",\n" +
            "\t\t\"Identification of SAM (Severe Acute Malnourished) children\",\n" +
            "\t\t\"Referral of SAM (Severe Acute Malnourished) children\"\n" +
            "\t]\n" +
            "}, {\n" +
            "\t\"Question_Number\": 26,\n" +
            "\t\"Question\": \"Which of these services for adolescent girls are given?\",\n" +
            "\t\"Help_Text\": \"\",\n" +
            "\t\"Keyword\": \"awc_serag\",\n" +
            "\t\"Question_Type\": \"Multiple Choice\",\n" +
            "\t\"Units\": \"\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"1\",\n" +
            "\t\"Maximum_Choices_Characters\": \"5\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": [\"Registration\",\n" +
            "\t\t\"Deworming (Albendazol tablets)\",\n" +
            "\t\t\"IFA Distribution (with neeli goli for Adolscent Girls)\",\n" +
            "\t\t\"Counselling for Balanced Diet\",\n" +
            "\t\t\"Entitlements under SABALA\"\n" +
            "\t]\n" +
            "\n" +
            "}, {\n" +
            "\t\"Question_Number\": 27,\n" +
            "\t\"Question\": \"Number of Mamata Diwas organized during the last year\",\n" +
            "\t\"Help_Text\": \"Last year refers to January - December 2015\",\n" +
            "\t\"Keyword\": \"awc_md\",\n" +
            "\t\"Question_Type\": \"Numerical\",\n" +
            "\t\"Units\": \"Whole Number\",\n" +
            "\t\"Is_Mandatory\": \"Yes\",\n" +
            "\t\"Is_Conditional\": \"No\",\n" +
            "\t\"Minimum_Choice_Characters\": \"1\",\n" +
            "\t\"Maximum_Choices_Characters\": \"3\",\n" +
            "\t\"Is_Tabular_sub\": \"No\",\n" +
            "\t\"buttoncheck\": \"FALSE\",\n" +
            "\t\"Repeat_Dependence\": null,\n" +
            "\t\"Tabular_Type\": null,\n" +
            "\t\"Tabular_Sub\": null,\n" +
            "\t\"Option_Names\": null\n" +
            "}]";

}
