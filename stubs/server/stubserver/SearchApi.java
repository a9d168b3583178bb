// Stand-in backend, search and follow lists.
package stubserver;

class SearchApi {
    static void register(StandInServer s) {
    }
}
