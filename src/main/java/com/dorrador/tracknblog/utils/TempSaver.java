/*
 * Converts objects to and from JSON with a single Gson instance that a static block builds once
 * from GsonConfig's builder. Fields marked with the Ignore annotation are left out. Every JSON key
 * is the Java field name plus a trailing underscore, so text read back by getObject or getObjects
 * must use the same keys that getJson wrote. A null input yields null, or an empty list for
 * getObjects.
 */
package com.dorrador.tracknblog.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class TempSaver
{
    static Gson gson;

    static
    {

        GsonBuilder builder = GsonConfig.getBuilder();

        builder.setExclusionStrategies(new ExclusionStrategy()
                                       {
                                           @Override
                                           public boolean shouldSkipField(FieldAttributes f)
                                           {

                                               // A field is skipped when any of its annotations is
                                               // Ignore, or when it is static and has at least one
                                               // annotation; a field with no annotations never
                                               // enters the loop and is kept.
                                               for (Annotation a : f.getAnnotations())
                                               {
                                                   if (a.annotationType().equals(Ignore.class))
                                                   {
                                                       return true;
                                                   }
                                                   if (f.hasModifier(Modifier.STATIC))
                                                   {
                                                       return true;
                                                   }
                                               }
                                               return false;
                                           }

                                           @Override
                                           public boolean shouldSkipClass(Class<?> clazz)
                                           {
                                               return false;
                                           }
                                       }


        );

        builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
        // Serialized field names get a trailing underscore
        builder.setFieldNamingStrategy(new FieldNamingStrategy()
        {
            @Override
            public String translateName(Field f)
            {
                // Example: a field named distance is written and read as the key distance_.
                return f.getName() + "_";
            }
        });
        gson = builder.create();

    }

    public static String getJson(Object object)
    {
        if (object == null)
            return null;

        gson.toJson(object);

        return gson.toJson(object);
    }

    public static <T> T getObject(String json, Class<T> cls)
    {
        if (json == null)
            return null;


        return (T) gson.fromJson(json, cls);
    }

    public static <T> List<T> getObjects(String json, Class<T> cls)
    {
        if (json == null)
            return new ArrayList<T>();

        // ListOfSomething is passed as the target type, standing for a list of cls elements.
        return  gson.fromJson(json, new ListOfSomething(cls));
    }
}
