/*
 * Holds an admin ID, a company name and a logo string, with no setters. The fields start as empty
 * strings, but the only constructor overwrites all three, so a null argument stays null.
 */
package org.zalvelor.surveymanager.model;

public class Companies {

    private String SuperAdminID="";
    private String CompanyName="";
    private String CompanyLogo="";


    public Companies(String superAdminID,String companyName,String companyLogo) {
        SuperAdminID = superAdminID;
        CompanyName = companyName;
        CompanyLogo=companyLogo;
    }


    public String getSuperAdminID() {
        return SuperAdminID;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public String getCompanyLogo() {
        return CompanyLogo;
    }
}
