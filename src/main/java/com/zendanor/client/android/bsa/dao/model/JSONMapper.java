package com.zendanor.client.android.bsa.dao.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a CatalogItem field that JSONParser.parseEbook fills by reflection from the JSON key
 * tagName. valueType 0 is a string, 1 an int, 2 a double and 3 an additionalInfo array of
 * {key:[values]} objects, which goes through addAdditionalInfo instead of the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSONMapper {

	String tagName();

	int valueType() default 0;
}
