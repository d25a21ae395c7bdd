package standin;

/** The stand-in backend's endpoints for home, custom pages and the store preference endpoints beside them. */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(StoreBackend b) {
    }
}
