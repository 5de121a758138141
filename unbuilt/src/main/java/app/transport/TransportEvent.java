/*
 * Immutable event pairing a required payload with a priority and optional product data; equality
 * and hashing combine all three fields, with product data allowed to be null on both sides.
 */
package app.transport;

public final class TransportEvent {
    public final Object payload;
    public final Priority priority;
    public final ProductData productData;

    public TransportEvent(Object payload, Priority priority, ProductData productData) {
        // Rejecting a null payload lets equals and hashCode call payload methods directly.
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = payload;
        this.priority = priority;
        this.productData = productData;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TransportEvent) {
            TransportEvent that = (TransportEvent) obj;
            ProductData productData2 = this.productData;
            if (this.payload.equals(that.payload) && this.priority.equals(that.priority) && (productData2 != null ? productData2.equals(that.productData) : that.productData == null)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each step multiplies by 1000003 and XORs in the next field; int arithmetic wraps on
        // overflow, which is expected for a hash.
        int hashCode = ((((1000003 * 1000003) ^ this.payload.hashCode()) * 1000003) ^ this.priority.hashCode()) * 1000003;
        ProductData productData2 = this.productData;
        return hashCode ^ (productData2 == null ? 0 : productData2.hashCode());
    }

    @Override
    public final String toString() {
        // The code entry is always printed as null.
        return "Event{code=" + null + ", payload=" + this.payload + ", priority=" + this.priority + ", productData=" + this.productData + "}";
    }
}
