package standin;

/** The stand-in backend's endpoints for the cart and its coupon, employee, freight, gifts and offerings. */
final class CartRoutes {

    private CartRoutes() {
    }

    static void register(StoreBackend b) {
    }
}
