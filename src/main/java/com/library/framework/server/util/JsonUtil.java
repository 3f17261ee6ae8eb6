package com.library.framework.server.util;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Json工具类
 */
public class JsonUtil {

    public static class TypeToken {

        /**
         * The type argument T that the given subclass (usually an anonymous one such as
         * new OnResponseListener&lt;List&lt;User&gt;&gt;(){}) passes to its generic superclass, in the
         * canonical form that Gson reads.
         */
        public static Type getSuperclassTypeParameter(Class<?> subclass) {
            Type superclass = subclass.getGenericSuperclass();
            if (superclass instanceof Class) {
                throw new RuntimeException("Missing type parameter.");
            }
            ParameterizedType parameterized = (ParameterizedType) superclass;
            return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }
    }
}
