package org.zalvelor.surveymanager.viewmodel;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.services.cognitoidentityprovider.model.AttributeType;

import java.util.List;

/**
 * Cognito user attributes built from a list of AttributeType, for updateAttributes calls.
 */
public class UpdateAttributes extends CognitoUserAttributes {

    public UpdateAttributes(List<AttributeType> attributes) {
        // Names and values are added in list order, and a null list throws NullPointerException.
        for (AttributeType attribute : attributes) {
            addAttribute(attribute.getName(), attribute.getValue());
        }
    }
}
