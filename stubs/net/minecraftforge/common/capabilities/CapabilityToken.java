// Plain stand-in for Forge: captures a capability's interface type through an anonymous subclass.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CapabilityToken<T> {
    protected CapabilityToken() {
    }

    /**
     * Here the type is read by reflection at run time, whereas Forge's token gets its type name
     * filled in by a class transformer.
     */
    Type getType() {
        Type sup = getClass().getGenericSuperclass();
        if (sup instanceof ParameterizedType pt) return pt.getActualTypeArguments()[0];
        throw new IllegalStateException("CapabilityToken must be created as an anonymous subclass with a type argument");
    }

    String getName() {
        Type t = getType();
        if (t instanceof Class<?> c) return c.getName();
        if (t instanceof ParameterizedType pt && pt.getRawType() instanceof Class<?> c) return c.getName();
        return t.getTypeName();
    }
}
