package i.a.d.z;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Holds a generic type together with its raw class. Subclass it anonymously so that the
 * type argument can be read back at runtime.
 */
public class a<T> {
    /**
     * Set once from the type argument or the given type; equals, hashCode and toString all go by
     * this field alone.
     */
    final Type b_3;
    final Class<? super T> a_4;
    /**
     * Hash is computed once in the constructor, since the type field never changes afterwards.
     */
    final int c;

    @SuppressWarnings("unchecked")
    protected a() {
        // getClass() is the anonymous subclass, so d reads the type argument written where that
        // subclass was declared.
        this.b_3 = d(getClass());
        this.a_4 = (Class<? super T>) $Gson$Types.getRawType(b_3);
        this.c = b_3.hashCode();
    }

    @SuppressWarnings("unchecked")
    a(Type type) {
        $Gson$Preconditions.checkNotNull(type);
        this.b_3 = $Gson$Types.canonicalize(type);
        this.a_4 = (Class<? super T>) $Gson$Types.getRawType(this.b_3);
        this.c = this.b_3.hashCode();
    }

    public static <T> a<T> a(Class<T> type) {
        return new a<>(type);
    }

    public static a<?> b(Type type) {
        return new a<>(type);
    }

    /**
     * Returns the first type argument of the given class's generic superclass.
     *
     * @throws RuntimeException if the superclass has no type parameter
     */
    static Type d(Class<?> callbackType) {
        Type superclass = callbackType.getGenericSuperclass();
        // A subclass that gives no type argument has a plain Class as superclass; failing here
        // gives a clear message instead of a ClassCastException at the cast below.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        // Only the first type argument is read.
        Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        return $Gson$Types.canonicalize(type);
    }

    /**
     * Gets the raw type of type argument.
     */
    public final Class<? super T> c() {
        return a_4;
    }

    /**
     * Gets the underlying {@code Type}.
     */
    public final Type e() {
        return b_3;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof a && $Gson$Types.equals(b_3, ((a) o).b_3);
    }

    @Override
    public final int hashCode() {
        return this.c;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(b_3);
    }
}
