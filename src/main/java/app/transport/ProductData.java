/*
 * Value holder for an optional product id whose equality and hash treat a null id as a legitimate
 * value.
 */
package app.transport;

/**
 * This class represents the abstract product information that will be associated with
 * a given event.
 */
public final class ProductData {
    public final Integer productId;

    public ProductData(Integer productId) {
        this.productId = productId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ProductData)) {
            return false;
        }
        Integer otherId = ((ProductData) obj).productId;
        // Two null ids compare equal; a null and a non-null id never do.
        return productId == null ? otherId == null : productId.equals(otherId);
    }

    @Override
    public final int hashCode() {
        int hashCode = 1000003;
        // A null id contributes 0, so the hash is 1000003 itself.
        return hashCode ^ (productId == null ? 0 : productId.hashCode());
    }

    @Override
    public final String toString() {
        return "ProductData{productId=" + this.productId + "}";
    }
}
