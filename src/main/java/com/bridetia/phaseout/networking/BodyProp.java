package com.bridetia.phaseout.networking;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Custom annotation used to label RequestBody parameters for SimpleRequestBodyConverter.
 * In the Retrofit service, annotate the @Body String with the JSON prop name it is assigned to.
 * That name will be the key in the request JSON object.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface BodyProp {
    /**
     * JSON key for the annotated parameter. Runtime retention lets SimpleConverterFactory read it.
     */
    String value();
}
