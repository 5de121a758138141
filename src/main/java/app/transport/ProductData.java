package app.transport;

/**
 * This class represents the abstract product information that will be associated with
 * a given event.
 */
public final class ProductData {
    public final Integer productId;

    public ProductData(Integer productId2) {
        this.productId = productId2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ProductData)) {
            return false;
        }
        Integer productId2 = ((ProductData) obj).productId;
        Integer num = this.productId;
        // A null productId equals only another null productId.
        return num == null ? productId2 == null : num.equals(productId2);
    }

    @Override
    public final int hashCode() {
        // Hash is 1000003 XOR the id's hash: productId 5 gives 1000006, a null id gives 1000003.
        int hashCode = (1 * 1000003) ^ 0;
        Integer num = this.productId;
        return hashCode ^ (num == null ? 0 : num.hashCode());
    }

    @Override
    public final String toString() {
        return "ProductData{productId=" + this.productId + "}";
    }
}
