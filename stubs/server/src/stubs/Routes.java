package stubs;

/** The endpoints that need more than a data file, one class per area of the app. */
final class Routes {
    private Routes() {
    }

    static void addAll(StubServer server) {
        ShellRoutes.addAll(server);
        server.add(new HajjRoutes(server));
        PrayerRoutes.addAll(server);
        OldShellRoutes.addAll(server);
        server.add(new QuranRoutes(server));
        server.add(new AudioRoutes(server));
        server.add(new OldQuranRoutes(server.dataDir()));
        server.add(new OldHajjRoutes(server.dataDir()));
    }
}
