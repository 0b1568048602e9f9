/*
 * Empty base type with no fields or methods; subclasses inherit only the Serializable marker.
 */
package org.zalvelor.surveymanager.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
}
