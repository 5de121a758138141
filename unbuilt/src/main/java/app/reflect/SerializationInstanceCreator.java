/*
 * Creates instances of a class without running any of that class's own constructors, by borrowing
 * a serialization constructor from the JDK's reflection factory; the constructor is resolved once
 * here and reused for each newInstance call.
 */
package app.reflect;

import androidx.datastore.preferences.protobuf.j1_2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import creator.InstanceCreator;

public final class SerializationInstanceCreator implements InstanceCreator {
    public final Constructor constructor;

    public SerializationInstanceCreator(Class cls) {
        try {
            Class cls2 = Class.forName("sun.reflect.ReflectionFactory");
            Object invoke = cls2.getDeclaredMethod("getReflectionFactory", new Class[0]).invoke((Object) null, new Object[0]);
            // The returned constructor allocates cls but runs only Object's no-argument
            // constructor, so field initializers and constructor logic of cls are skipped.
            this.constructor = (Constructor) cls2.getDeclaredMethod("newConstructorForSerialization", new Class[]{Class.class, Constructor.class}).invoke(invoke, new Object[]{cls, Object.class.getConstructor(new Class[0])});
            this.constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            // Each reflective failure, including a missing ReflectionFactory class, is rethrown
            // wrapped in j1_2.
            throw new j1_2((Exception) e);
        } catch (IllegalArgumentException e2) {
            throw new j1_2((Exception) e2);
        } catch (IllegalAccessException e3) {
            throw new j1_2((Exception) e3);
        } catch (InvocationTargetException e4) {
            throw new j1_2((Exception) e4);
        } catch (ClassNotFoundException e5) {
            throw new j1_2((Exception) e5);
        }
    }

    @Override
    public final Object newInstance() {
        try {
            return this.constructor.newInstance(new Object[0]);
        } catch (Exception e) {
            throw new j1_2(e);
        }
    }
}
