/*
 * Supplies Retrofit with a request body converter for parameters tagged with BodyProp, passing the
 * Gson instance and the tag's property name to SimpleRequestBodyConverter. Any other parameter is
 * left to the remaining converter factories.
 */
package com.bridetia.phaseout.networking;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converts simple RequestBody parameters into a JSON string.
 * Allows encoding multiple RequestBody parameters into a single String.
 */
public class SimpleConverterFactory extends Converter.Factory {

    private final Gson gson;

    public static SimpleConverterFactory create() {
        return create(new Gson());
    }

    public static SimpleConverterFactory create(Gson gson) {
        return new SimpleConverterFactory(gson);
    }

    private SimpleConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        for (Annotation annotation : parameterAnnotations) {
            if (annotation.annotationType() == BodyProp.class) {
                return new SimpleRequestBodyConverter<>(gson, ((BodyProp) annotation).value());
            }
        }
        // Returning null tells Retrofit that this factory does not handle the parameter.
        return null;
    }
}
