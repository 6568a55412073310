package stubs;

/** The endpoints that need more than a data file, one class per area of the app. */
final class Routes {
    private Routes() {
    }

    static void addAll(StubServer server) {
        PrayerRoutes.addAll(server);
        OldShellRoutes.addAll(server);
        server.add(new QuranRoutes(server));
        server.add(new AudioRoutes(server));
    }
}
