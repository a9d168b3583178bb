// Stand-in backend, the main window's pages: discovery, albums, follow feeds, personal pages, follows, recommends, reports.
package stubserver;

class TabsApi {
    static void register(StandInServer s) {
    }
}
