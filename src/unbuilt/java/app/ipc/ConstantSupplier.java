/*
 * Supplier that returns the one value it was built with.
 */
package app.ipc;

import strings.StringDecoder;

public final class ConstantSupplier implements Supplier {

    private final Object value;

    private ConstantSupplier(Object value) {
        this.value = value;
    }

    /**
     * Rejects null with a NullPointerException, so a supplier built through this factory never
     * yields null.
     */
    public static Supplier of(Object value) {
        if (value == null) {
            throw new NullPointerException(StringDecoder.decode(4835));
        } else {
            return new ConstantSupplier(value);
        }
    }

    public final Object get() {
        return this.value;
    }

    private static final ConstantSupplier NULL_SUPPLIER = new ConstantSupplier(null);

}
