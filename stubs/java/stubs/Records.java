// STAND-IN: part of the authentication server stand-in of this project, not the real server (see README).
package stubs;

import com.cyvevex.identikeyserver.identikeytypes.basictypes.AttributeOptions;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.Error;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.ErrorStack;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.ResultCodes;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.ReturnCodeEnum;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the authentication server stand-in (not the real server): turns the generated attribute
 * sets into plain records, a map from attribute ID name to value, and back into result types.
 * Every kind of attribute has the same shape, so this works by the generated names alone.
 */
final class Records {
    private Records() {
    }

    /** A record from an attribute set; an attribute flagged as null is kept with a null value. */
    static Map<String, Object> read(Object attributeSet) {
        Map<String, Object> record = new LinkedHashMap<>();
        if (attributeSet == null) {
            return record;
        }
        for (Object attribute : (List<?>) call(attributeSet, "getAttributes")) {
            AttributeOptions options = (AttributeOptions) call(attribute, "getAttributeOptions");
            boolean isNull = options != null && Boolean.TRUE.equals(options.isNull());
            record.put(((Enum<?>) call(attribute, "getAttributeID")).name(), isNull ? null : call(attribute, "getValue"));
        }
        return record;
    }

    /**
     * An attribute set of the given class holding the record's fields, only those named in fields
     * when that is not null. Keys that are no attribute ID of that kind (the stand-in's own state)
     * and passwords are left out.
     */
    static Object write(Class<?> setClass, Map<String, Object> record, Collection<?> fields) {
        try {
            String base = setClass.getName().replace("AttributeSet", "Attribute");
            Class<?> attributeClass = Class.forName(base);
            @SuppressWarnings({"unchecked", "rawtypes"})
            Class<Enum> idClass = (Class<Enum>) Class.forName(base + "IDEnum");
            Object set = setClass.getConstructor().newInstance();
            @SuppressWarnings("unchecked")
            List<Object> attributes = (List<Object>) call(set, "getAttributes");
            for (Map.Entry<String, Object> field : record.entrySet()) {
                Enum<?> id = idOf(idClass, field.getKey());
                if (id == null || field.getKey().contains("PASSWORD") || field.getValue() == null
                        || (fields != null && !fields.contains(id))) {
                    continue;
                }
                Object attribute = attributeClass.getConstructor().newInstance();
                attributeClass.getMethod("setAttributeID", idClass).invoke(attribute, id);
                attributeClass.getMethod("setValue", Object.class).invoke(attribute, field.getValue());
                attributes.add(attribute);
            }
            return set;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Enum<?> idOf(Class<Enum> idClass, String name) {
        try {
            return Enum.valueOf(idClass, name);
        } catch (IllegalArgumentException notAnAttribute) {
            return null;
        }
    }

    /** Result codes of a success, or of a refusal with this status. */
    static ResultCodes codes(StatusCodeEnum status) {
        ResultCodes codes = new ResultCodes();
        ReturnCodeEnum ret = status == StatusCodeEnum.STAT_SUCCESS ? ReturnCodeEnum.RET_SUCCESS : ReturnCodeEnum.RET_FAILURE;
        codes.setReturnCodeEnum(ret);
        codes.setReturnCode(ret.ordinal());
        codes.setStatusCodeEnum(status);
        codes.setStatusCode(status.ordinal());
        return codes;
    }

    /** An error stack with one error saying why, or null on success. */
    static ErrorStack errors(StatusCodeEnum status, String why) {
        if (status == StatusCodeEnum.STAT_SUCCESS) {
            return null;
        }
        Error error = new Error();
        error.setErrorCode(-1000 - status.ordinal());
        error.setErrorDesc(why);
        ErrorStack stack = new ErrorStack();
        stack.getErrors().add(error);
        return stack;
    }

    static Object call(Object target, String getter) {
        try {
            return target.getClass().getMethod(getter).invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object target, String setter, Object value) {
        try {
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                    method.invoke(target, value);
                    return;
                }
            }
            throw new NoSuchMethodException(setter);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
