package standin;

/** The stand-in backend's endpoints for search, categories and facets. */
final class SearchRoutes {

    private SearchRoutes() {
    }

    static void register(StoreBackend b) {
    }
}
