/*
 * Allocates objects of a given class through Unsafe.allocateInstance, which skips every
 * constructor; the Unsafe handle is fetched once and shared by all instances.
 */
package app.reflect;

import androidx.datastore.preferences.protobuf.j1_2;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

import creator.InstanceCreator;

public final class UnsafeInstanceCreator implements InstanceCreator {
    public static Unsafe unsafe;

    public final Class type;

    public UnsafeInstanceCreator(Class cls) {
        // Only the first construction reads the private theUnsafe field; later ones reuse the
        // static handle.
        if (unsafe == null) {
            try {
                Field declaredField = Unsafe.class.getDeclaredField("theUnsafe");
                declaredField.setAccessible(true);
                unsafe = (Unsafe) declaredField.get((Object) null);
            } catch (NoSuchFieldException e) {
                throw new j1_2(e);
            } catch (IllegalAccessException e2) {
                throw new j1_2(e2);
            }
        }
        this.type = cls;
    }

    @Override
    public final Object newInstance() {
        try {
            Class cls = this.type;
            return cls.cast(unsafe.allocateInstance(cls));
        } catch (InstantiationException e) {
            // InstantiationException, raised for example for an abstract class or interface, is
            // rethrown wrapped in j1_2.
            throw new j1_2((Exception) e);
        }
    }
}
